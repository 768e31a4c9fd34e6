/*
 * Sets up a scanning view that decodes one code and ties its camera to the activity's resume and
 * pause. On the first decoded code it stores the text as a result with RESULT_OK and closes the
 * screen.
 */
package com.prilavio.dev.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prilavio.dev.R;

/**
 * Scans a referral QR code with the camera and hands its text back as the extra "refCode".
 */
public class ScanCodeActivity extends AppCompatActivity implements BarcodeCallback {

    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        barcodeView = findViewById(R.id.scanBarcodeView);
        // decodeSingle hands only one result to barcodeResult, so this screen never needs to stop
        // or restart the scan itself.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts in onResume and stops in onPause, so the camera runs only while the
        // screen is in the foreground.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("refCode", result.getText());
        // setResult must come before finish, or the starting activity would not get the code.
        setResult(RESULT_OK, data);
        finish();
    }
}
