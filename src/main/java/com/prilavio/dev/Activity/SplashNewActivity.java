package com.prilavio.dev.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.R;

/**
 * The welcome screen for a signed-out user: sign in or sign up.
 */
public class SplashNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);

        // finish() so that back from the signed-in main screen does not return here.
        findViewById(R.id.splashLoginBtn).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
        // Register finishes this screen too, so back from registration does not return here.
        findViewById(R.id.splashRegisterBtn).setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        });
    }
}
