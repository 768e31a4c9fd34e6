/*
 * Shows a payment page inside a WebView. The integer extra "id" picks one of four fixed checkout
 * URLs. Any other value, including a missing extra (read as 0), keeps the default site. Back walks
 * the WebView's history first and leaves the activity only when there is nothing left to go back
 * to.
 */
package com.prilavio.dev.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.R;

public class PaymentActivity extends AppCompatActivity {

    WebView paymentWv;
    ImageView backBtn;
    String url = "https://nimbus.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        paymentWv = findViewById(R.id.paymentWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        paymentWv.setWebViewClient(new WebViewClient());

        Intent i = getIntent();
        // For example, id 3 selects the third checkout URL, while id 0 or id 5 falls to the
        // default branch.
        int which = i.getIntExtra("id",0);
        switch (which) {
            default:
                url = "https://nimbus.example/";
                break;
            case 1:
                url = "https://commerce.coinbase.com/checkout/21478447-b414-4bf6-8f01-8eddafaea3d8";
                break;
            case 2:
                url = "https://commerce.coinbase.com/checkout/66d7f4ab-1828-49e0-b518-55510e2d3741";
                break;
            case 3:
                url = "https://commerce.coinbase.com/checkout/7194c037-b228-4519-8c9d-259825b41c6e";
                break;
            case 4:
                url = "https://commerce.coinbase.com/checkout/52ca076d-0ba2-40d3-9013-38a86d09ce35";
                break;

        }


        paymentWv.loadUrl(url);
        paymentWv.setWebChromeClient(new WebChromeClient());
        paymentWv.getSettings().setJavaScriptEnabled(true);
        backBtn = findViewById(R.id.paymentBack);
        // The on-screen back button goes through onBackPressed, so it also steps back through the
        // web history first.
        backBtn.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        if (paymentWv.canGoBack()){
            paymentWv.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
