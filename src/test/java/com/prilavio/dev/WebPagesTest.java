/*
 * Starts the web-page activities under Robolectric and checks what each one loads or launches.
 * PaymentActivity must load a URL chosen by its "id" extra, and AboutActivity one fixed URL. Each
 * FollowUsActivity row must start an ACTION_VIEW intent for the matching Utils link. Fixture.reset
 * runs after every test.
 */
package com.prilavio.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.prilavio.dev.Activity.AboutActivity;
import com.prilavio.dev.Activity.FollowUsActivity;
import com.prilavio.dev.Activity.PaymentActivity;
import com.prilavio.dev.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    /**
     * Returns the last URL the activity passed to the WebView, as Robolectric's shadow records it.
     */
    private static String loaded(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void paymentLoadsCheckoutPageOfItsId() {
        String c = "https://commerce.coinbase.com/checkout/";
        // Indexed by id. Entry 0 is the page expected when the intent has no "id" extra, and ids 1
        // to 4 each have their own checkout path.
        String[] urls = {"https://nimbus.example/", c + "21478447-b414-4bf6-8f01-8eddafaea3d8",
                c + "66d7f4ab-1828-49e0-b518-55510e2d3741", c + "7194c037-b228-4519-8c9d-259825b41c6e",
                c + "52ca076d-0ba2-40d3-9013-38a86d09ce35"};
        for (int id = 0; id <= 4; id++) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
            // Id 0 is tested by leaving the extra out, not by putting 0. Every pass starts a new
            // activity.
            if (id > 0) i.putExtra("id", id);
            assertEquals(urls[id], loaded(Fixture.start(PaymentActivity.class, i), R.id.paymentWebView));
        }
    }

    @Test
    public void aboutLoadsItsPage() {
        assertEquals("https://about.example/", loaded(Fixture.start(AboutActivity.class), R.id.aboutWebView));
    }

    @Test
    public void followUsRowsOpenTheirLinks() {
        FollowUsActivity a = Fixture.start(FollowUsActivity.class);
        int[] rows = {R.id.facebookLy, R.id.instagramLy, R.id.twitterLy, R.id.telegramLy, R.id.youtubeLy};
        String[] urls = {Utils.facebookUrl, Utils.instagramUrl, Utils.twitterUrl, Utils.telegramUrl, Utils.youtubeUrl};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // Taking the next started intent right after each click ties each row to the intent
            // that its own click started.
            Intent started = Fixture.nextStarted();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(urls[i], started.getDataString());
        }
    }
}
