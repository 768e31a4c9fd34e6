/*
 * Shows a fixed web page inside a WebView that fills this fragment, loading it fresh each time the
 * view is created.
 */
package com.prilavio.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.prilavio.dev.R;

public class ExchangeFragment extends Fragment {

    View view;
    WebView webView;
    String url = "https://justswap.io/#/scan/detail/trx/TSoFPUt9GnkKVubYdu1TodGMnP32hYssj1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_exchange_fragment, container, false);

        webView = view.findViewById(R.id.exchangeWb);
        // A plain WebViewClient keeps link taps inside this WebView instead of passing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return view;
    }
}
