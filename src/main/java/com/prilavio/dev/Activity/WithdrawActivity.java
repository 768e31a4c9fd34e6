/*
 * Shows the withdraw screen by inflating activity_withdraw, with no further logic.
 */
package com.prilavio.dev.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.R;

public class WithdrawActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
    }
}
