package com.prilavio.dev.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.prilavio.dev.Activity.PaymentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Rewards, links and the small helpers that the screens share.
 */
public class Utils {

    /**
     * Coins for the user whose referral code was used, and for the new user who used it.
     */
    public static final int REFERRAL_REWARD_ME = 50;
    public static final int REFERRAL_REWARD_YOU = 25;
    public static final boolean ADS_STATUS = true;

    public static final String webSiteUrl = "https://nimbus.example/";
    public static final String telegramUrl = "https://nimbus.example/telegram";
    public static final String whitePaperUrl = "https://nimbus.example/whitepaper";
    public static final String roadMapUrl = "https://nimbus.example/roadmap";
    public static final String youtubeUrl = "https://nimbus.example/youtube";
    public static final String facebookUrl = "https://nimbus.example/facebook";
    public static final String instagramUrl = "https://nimbus.example/instagram";
    public static final String twitterUrl = "https://nimbus.example/twitter";

    /**
     * Returns true when the field is invalid, and shows why on it.
     */
    public static boolean validateEmail(TextInputLayout layout, String emptyMessage, String invalidMessage) {
        // The text is trimmed, so a field of spaces only counts as empty.
        String email = text(layout);
        if (email.isEmpty()) {
            layout.setError(emptyMessage);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            layout.setError(invalidMessage);
        } else {
            layout.setError(null);
            return false;
        }
        return true;
    }

    /**
     * Returns true when the field is invalid; 6 characters is the sign-in service's minimum.
     */
    public static boolean validatePassword(TextInputLayout layout, String emptyMessage, String weakMessage) {
        String password = text(layout);
        if (password.isEmpty()) {
            layout.setError(emptyMessage);
        } else if (password.length() < 6) {
            layout.setError(weakMessage);
        } else {
            layout.setError(null);
            return false;
        }
        return true;
    }

    /**
     * Unlike the two above, returns true when the username is acceptable: not empty and at most 20
     * characters, the limit that AccountActivity keeps.
     */
    public static boolean validateUsername(TextInputLayout layout, String message) {
        String username = text(layout);
        // Length is counted after trimming: 20 characters pass and 21 fail.
        if (username.isEmpty() || username.length() > 20) {
            layout.setError(message);
            return false;
        }
        layout.setError(null);
        return true;
    }

    private static String text(TextInputLayout layout) {
        // requireNonNull throws when the layout holds no EditText.
        return Objects.requireNonNull(layout.getEditText()).getText().toString().trim();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getDate(long millis) {
        // A new formatter per call, since SimpleDateFormat instances are not safe to share across
        // threads. The date is in the device's time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatMilliSecondsToTime(long millis) {
        // Example: 3725000 ms is 3725 s, which gives "01:02:05". Hours do not wrap at 24, so
        // 90000000 ms gives "25:00:00".
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Opens the checkout page of a package: 1 Megalodon, 2 Mega Chow, 3 Anaconda, 4 Pandora.
     */
    public static void startPayment(int code, Context context) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("id", code);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // not set here, so context should be an Activity.
        context.startActivity(intent);
    }

    public static void QRCodeCreate(String text, ImageView imageView) {
        try {
            // The bitmap is always 400 by 400 pixels, whatever the view's size. On a
            // WriterException the view keeps its previous image and the error is only logged.
            imageView.setImageBitmap(new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400));
        } catch (WriterException e) {
            Log.e("TAG", "QRCodeCreate: " + e.getMessage());
        }
    }
}
