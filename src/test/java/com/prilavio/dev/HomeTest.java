/*
 * Exercises MainActivity's home screen against the database and sign-in that Fixture drives. Each
 * test makes a signed-in user with set coins and speed, writes any orders or settings it needs,
 * and starts the activity. It then advances the main looper and checks the views, dialogs, toasts,
 * notifications and stored values that result. Shared state is reset around every test so no test
 * sees another's data or timers: the PackagesAdapter counters, the myPref preferences,
 * App/miningTime and the Users, Orders and Ranking data.
 */
package com.prilavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.prilavio.dev.Activity.MainActivity;
import com.prilavio.dev.Adapter.PackagesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // The four static package counters outlive any activity, so they are zeroed here, or
        // counts from an earlier test's orders would still show.
        PackagesAdapter.pandora = PackagesAdapter.anaconda = PackagesAdapter.megachow = PackagesAdapter.megalodon = 0;
        // Clearing myPref removes any stored adsFinishTime, so every ad test starts from no saved
        // wait.
        prefs().edit().clear().commit();
    }

    @After
    public void tearDown() {
        // Fixture.reset clears only Users, Orders and Ranking, so a test that shortened
        // App/miningTime to 5000 ms gets the 86400000 ms value back here.
        Fixture.db("App/miningTime").setValue(86400000L);
        Fixture.reset();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DataSnapshot get(String path) {
        // getResult is read at once with no listener, so this helper relies on the read being
        // complete when get() returns.
        return Fixture.db(path).get().getResult();
    }

    /**
     * Daily earnings show as 10 times the speed: speed 3 gives 30.
     */
    @Test
    public void homeShowsBalanceSpeedAndDailyEarnings() {
        Fixture.signedInUser("Ada", 100, 3);
        MainActivity a = Fixture.start(MainActivity.class);
        assertEquals("100", text(a, R.id.totalCokuTw));
        assertEquals("3", text(a, R.id.miningSpeedTw));
        assertEquals("30", text(a, R.id.growingCoinTw));
    }

    /**
     * With speed 0 the button reads Locked, and clicking it opens a dialog instead of starting a
     * session, so Mining stays absent. Unlocking sets speed 1, which makes daily earnings 10.
     */
    @Test
    public void lockedMiningOpensUnlockDialogThatSetsSpeedOne() {
        String uid = Fixture.signedInUser("Bo", 0, 0);
        MainActivity a = Fixture.start(MainActivity.class);
        Button mining = a.findViewById(R.id.miningBtn);
        assertEquals("false", text(a, R.id.miningEnabledTw));
        assertEquals("Locked", mining.getText().toString());
        mining.performClick();
        Fixture.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(get("Users/" + uid + "/Mining").getValue());
        dialog.findViewById(R.id.rankUnlockBtn).performClick();
        Fixture.idle();
        assertEquals(1L, get("Users/" + uid + "/miningSpeed").getValue());
        assertFalse(dialog.isShowing());
        assertEquals("true", text(a, R.id.miningEnabledTw));
        assertEquals("10", text(a, R.id.growingCoinTw));
    }

    /**
     * With the session cut to 5 s, coins 100 and speed 2, the session should credit 10 × 2 = 20
     * for 120. It should also delete Mining, log the 20 in Clicks, and report the end in a dialog
     * and a notification.
     */
    @Test
    public void miningCountsDownThenCreditsGrowingCokuTimesSpeed() {
        Fixture.db("App/miningTime").setValue(5000L);
        String uid = Fixture.signedInUser("Cy", 100, 2);
        MainActivity a = Fixture.start(MainActivity.class);
        long before = System.currentTimeMillis();
        Button mining = a.findViewById(R.id.miningBtn);
        mining.performClick();
        Fixture.idle();
        DataSnapshot m = get("Users/" + uid + "/Mining");
        assertEquals(true, m.child("miningEnabled").getValue());
        long finish = m.child("finishMiningTime").getValue(long.class);
        // The click's clock read falls between before and the current time, so its finish time
        // must lie between those two plus 5000.
        assertTrue(finish >= before + 5000 && finish <= System.currentTimeMillis() + 5000);
        assertTrue(m.child("lastMiningTime").getValue(long.class) >= before);
        Fixture.idleFor(Duration.ofSeconds(1));
        // One second after the click the countdown shows 3 or 4 seconds left, depending on how
        // much time passed before the clock was read, so both are accepted.
        assertTrue(mining.getText().toString(), mining.getText().toString().matches("00:00:0[34]"));
        assertFalse(mining.isEnabled());

        Fixture.idleFor(Duration.ofSeconds(5));
        assertEquals(120L, get("Users/" + uid + "/cokuCoin").getValue(long.class).longValue());
        assertNull(get("Users/" + uid + "/Mining").getValue());
        DataSnapshot clicks = get("Users/" + uid + "/Clicks");
        // Two Clicks entries are expected, and only one of them must hold kazanc 20.
        assertEquals(2, clicks.getChildrenCount());
        boolean ledger = false;
        for (DataSnapshot c : clicks.getChildren()) ledger |= Long.valueOf(20).equals(c.child("kazanc").getValue(long.class));
        assertTrue(ledger);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("Mining is over. You earned 20 Nimbus.", ((TextView) done.findViewById(R.id.miningFinishedDetailTw)).getText().toString());
        assertEquals("120", text(a, R.id.totalCokuTw));
        assertTrue(mining.isEnabled());
        NotificationManager manager = a.getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // The finished-mining notification is expected on channel "1", created with high
        // importance, with MainActivity as the screen its tap opens.
        assertEquals("1", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("1").getImportance());
        assertEquals(a.getString(R.string.mining_finished), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(".Activity.MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
    }

    /**
     * Speed 200 drops to 75, so removing the expired pandora entry k1 takes back 125. Entry k2, an
     * hour ahead, stays. Order values are stored as strings of epoch milliseconds.
     */
    @Test
    public void expiredPackageIsRemovedAndItsSpeedTakenBack() {
        String uid = Fixture.signedInUser("Ed", 0, 200);
        String p = "Orders/" + uid + "/Packages/";
        Fixture.db(p + "pandora/k1").setValue(String.valueOf(System.currentTimeMillis() - 60000));
        Fixture.db(p + "pandora/k2").setValue(String.valueOf(System.currentTimeMillis() + 3600000));
        MainActivity a = Fixture.start(MainActivity.class);
        assertEquals(75L, get("Users/" + uid + "/miningSpeed").getValue());
        assertFalse(get(p + "pandora/k1").exists());
        assertTrue(get(p + "pandora/k2").exists());
        assertEquals("75", text(a, R.id.miningSpeedTw));
    }

    /**
     * Forces a measure and layout after the scroll so findViewHolderForAdapterPosition returns a
     * bound holder for that position rather than null.
     */
    private static View row(MainActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.packagesRecylerView);
        rv.scrollToPosition(position);
        Fixture.idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 4000, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Rows run pandora, anaconda, megachow, megalodon, the reverse of checkout ids 4 to 1. Owned
     * packages show their count (pandora x2, megachow x1) and "Buy again", and ask for
     * confirmation before checkout. Unowned ones open checkout straight away.
     */
    @Test
    public void packageRowsShowOwnedCountsAndOpenCheckoutWithTheirId() {
        String uid = Fixture.signedInUser("Fa", 0, 1);
        String future = String.valueOf(System.currentTimeMillis() + 3600000);
        Fixture.db("Orders/" + uid + "/Packages/pandora/k1").setValue(future);
        Fixture.db("Orders/" + uid + "/Packages/pandora/k2").setValue(future);
        Fixture.db("Orders/" + uid + "/Packages/megachow/k3").setValue(future);
        MainActivity a = Fixture.start(MainActivity.class);
        String[] counts = {"x2", "", "x1", ""};
        String[] labels = {"Buy again", "Buy", "Buy again", "Buy"};
        int[] ids = {4, 3, 2, 1};
        for (int i = 0; i < 4; i++) {
            View r = row(a, i);
            assertEquals(counts[i], ((TextView) r.findViewById(R.id.rowHomePackageCountTw)).getText().toString());
            assertTrue(((TextView) r.findViewById(R.id.rowHomePackageSpeedTw)).getText().toString().startsWith("Mining speed: "));
            Button b = r.findViewById(R.id.rowHomePackageBtn);
            assertEquals(labels[i], b.getText().toString());
            // The dialog shown before the click is kept, so the test can prove an unowned row
            // opens no new dialog.
            Dialog last = ShadowDialog.getLatestDialog();
            b.performClick();
            Fixture.idle();
            if (counts[i].isEmpty()) {
                assertEquals(last, ShadowDialog.getLatestDialog());
            } else {
                Dialog ask = ShadowDialog.getLatestDialog();
                // No checkout starts until yes is pressed, and yes must also close the
                // confirmation dialog.
                assertNull(Fixture.nextStarted());
                ask.findViewById(R.id.yesBtn).performClick();
                Fixture.idle();
                assertFalse(ask.isShowing());
            }
            Intent started = Fixture.nextStarted();
            assertEquals(".Activity.PaymentActivity", started.getComponent().getShortClassName());
            assertEquals(ids[i], started.getIntExtra("id", 0));
        }
    }

    /**
     * In part one, an ad time ten minutes ahead keeps the card hidden. In part two, a time already
     * past shows the card after 2.5 s. A click then credits 5 (100 to 105), shows a toast, hides
     * the card and moves the next ad time at least an hour ahead.
     */
    @Test
    public void rewardedAdCreditsRewardOnlyWhenItsTimeHasCome() {
        String uid = Fixture.signedInUser("Gu", 100, 1);
        prefs().edit().putLong("adsFinishTime", System.currentTimeMillis() + 600000).commit();
        MainActivity a = Fixture.start(MainActivity.class);
        // 2.5 s of looper time lets the screen's scheduled ad loading run before the card's
        // visibility is read.
        Fixture.idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, a.findViewById(R.id.watchAdsCard).getVisibility());
        // Resetting between the two parts closes the first screen, so its listeners stop and the
        // second user starts from empty data.
        Fixture.reset();

        uid = Fixture.signedInUser("Gu", 100, 1);
        prefs().edit().putLong("adsFinishTime", System.currentTimeMillis() - 1000).commit();
        a = Fixture.start(MainActivity.class);
        Fixture.idleFor(Duration.ofMillis(2500));
        View card = a.findViewById(R.id.watchAdsCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        long before = System.currentTimeMillis();
        card.performClick();
        Fixture.idle();
        assertEquals(105L, get("Users/" + uid + "/cokuCoin").getValue(long.class).longValue());
        assertEquals("You earned 5.00 Nimbus.", Fixture.toast());
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(prefs().getLong("adsFinishTime", 0) >= before + 3600000);
    }

    /**
     * With no stored ad time, the first load shows no card and only stores a time at least an hour
     * ahead.
     */
    @Test
    public void firstAdLoadOnlyStartsTheWait() {
        Fixture.signedInUser("Hu", 0, 1);
        MainActivity a = Fixture.start(MainActivity.class);
        long before = System.currentTimeMillis();
        Fixture.idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, a.findViewById(R.id.watchAdsCard).getVisibility());
        assertTrue(prefs().getLong("adsFinishTime", 0) >= before + 3600000);
    }

    /**
     * Expected balance 125 = 100 + 5 from the ad + 20 from a 5 s session at speed 2. The earlier
     * Clicks entry worth 100 must not be added in, and the ad's 5 must survive the session's end.
     */
    @Test
    public void adCoinsStayWhenTheNextMiningSessionEnds() {
        Fixture.db("App/miningTime").setValue(5000L);
        String uid = Fixture.signedInUser("Iz", 100, 2);
        Fixture.db("Users/" + uid + "/Clicks/0/kazanc").setValue(100L);
        prefs().edit().putLong("adsFinishTime", System.currentTimeMillis() - 1000).commit();
        MainActivity a = Fixture.start(MainActivity.class);
        Fixture.idleFor(Duration.ofMillis(2500));
        a.findViewById(R.id.watchAdsCard).performClick();
        Fixture.idle();
        a.findViewById(R.id.miningBtn).performClick();
        Fixture.idleFor(Duration.ofSeconds(6));
        assertEquals(125L, get("Users/" + uid + "/cokuCoin").getValue(long.class).longValue());
    }

    /**
     * A Mining record holding only miningEnabled, with no finishMiningTime, must still leave the
     * home fragment visible.
     */
    @Test
    public void miningWithoutAFinishTimeStillShowsHome() {
        String uid = Fixture.signedInUser("Jo", 100, 1);
        Fixture.db("Users/" + uid + "/Mining/miningEnabled").setValue(true);
        MainActivity a = Fixture.start(MainActivity.class);
        assertEquals(View.VISIBLE, a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().getVisibility());
    }
}
