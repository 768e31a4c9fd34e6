/*
 * Lists five social channels. Tapping a row opens the matching address, held as a Utils constant,
 * through a system ACTION_VIEW intent. The toolbar's back arrow behaves like the back key.
 */
package com.prilavio.dev.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.android.material.appbar.AppBarLayout;

public class FollowUsActivity extends AppCompatActivity {
    AppBarLayout appBarLayout;
    LinearLayout facebookLinear, instaLinear, twitterLinear, telegramLinear, youtubeLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_us);

        appBarLayout = findViewById(R.id.appBarLayout2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_new_24);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        facebookLinear = findViewById(R.id.facebookLy);
        instaLinear = findViewById(R.id.instagramLy);
        twitterLinear = findViewById(R.id.twitterLy);
        telegramLinear = findViewById(R.id.telegramLy);
        youtubeLinear = findViewById(R.id.youtubeLy);

        // All five rows go through actionLink and differ only in which Utils address they pass.
        youtubeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLink(Utils.youtubeUrl);
            }
        });

        facebookLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLink(Utils.facebookUrl);
            }
        });

        instaLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLink(Utils.instagramUrl);
            }
        });

        twitterLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLink(Utils.twitterUrl);
            }
        });

        telegramLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLink(Utils.telegramUrl);
            }
        });
    }

    /**
     * The system picks whichever installed app handles the URI, such as a browser or the channel's
     * own app. startActivity throws ActivityNotFoundException when no app can handle it, and there
     * is no catch here.
     */
    public void actionLink(String mUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mUrl));
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
