/*
 * Shows the splash layout for one second, then opens MainActivity if a Firebase user was signed
 * in, or SplashNewActivity if not, and finishes itself in both cases.
 */
package com.prilavio.dev.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SplashActivity extends AppCompatActivity {

    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Read when the activity object is constructed, not when the delayed task runs.
     */
    FirebaseUser user = auth.getCurrentUser();

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(() ->{
            if(user != null) {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
            else {
                Intent i = new Intent(SplashActivity.this, SplashNewActivity.class);
                startActivity(i);
                finish();
            }
        },1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending navigation if the activity is destroyed within that second.
        handler.removeCallbacksAndMessages(null);
    }
}
