/*
 * A Context wrapper for "mining finished" notifications on channel "1". On Android 8.0 and later,
 * the constructor registers that channel. getChannelNotification returns a builder with the title,
 * text, icon and a tap action that opens MainActivity. Posting it is left to the caller, for
 * example through getManager().
 */
package com.prilavio.dev;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.prilavio.dev.Activity.MainActivity;

public class NotificationHelper extends ContextWrapper {
    public static final String channelID = "1";
    public static final String channelName = "Coku";
    private NotificationManager mManager;

    public NotificationHelper(Context base) {
        super(base);

        // Notification channels exist only from API 26. On older versions, the builder's channel
        // ID is ignored and no channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms again.
        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        notificationChannel.enableVibration(true);
        // Creating a channel whose ID already exists does not reset user-changed settings, so
        // constructing this helper repeatedly leaves the channel as it is.
        getManager().createNotificationChannel(notificationChannel);
    }


    /**
     * The system service is fetched on first use and cached in mManager. Later calls return the
     * same instance.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public NotificationCompat.Builder getChannelNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31. With request code 0 and the
        // same intent, every call yields an equivalent PendingIntent that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel removes the notification when tapped. setOnlyAlertOnce keeps a re-post
        // with the same ID from sounding or vibrating again.
        return new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.mining_finished))
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }
}
