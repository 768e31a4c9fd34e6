package com.prilavio.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    @Test
    public void buildsMiningFinishedNotificationOnItsChannel() {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = new NotificationHelper(app).getChannelNotification().build();
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("1");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("1", n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.mining_finished), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(".Activity.MainActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
    }
}
