/*
 * Shows a fixed web page in a WebView with JavaScript enabled. Both the on-screen back icon and
 * the system back key step through the page history before the activity closes.
 */
package com.prilavio.dev.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.R;

public class AboutActivity extends AppCompatActivity {
    WebView aboutWv;
    ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        aboutWv = findViewById(R.id.aboutWebView);
        // Installing a plain WebViewClient keeps link taps inside this WebView rather than handing
        // them to another app.
        aboutWv.setWebViewClient(new WebViewClient());
        aboutWv.getSettings().setJavaScriptEnabled(true);
        aboutWv.loadUrl("https://about.example/");

        backBtn = findViewById(R.id.aboutBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first pops one WebView page. The activity closes only when there is no earlier
        // page.
        if (aboutWv.canGoBack()) {
            aboutWv.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
