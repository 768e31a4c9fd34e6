/*
 * Robolectric tests of the profile tab and the screens it opens: the profile rows, log-out, the
 * withdraw page, the dark-mode switch in settings, and AccountActivity with its name limits, speed
 * tiers, up arrow and copy button. profile() starts MainActivity, selects the fourth tab and
 * drains every intent queued during startup. Each later nextStarted() call then sees only what the
 * test's own clicks launch. The dark-mode test changes the process-wide night mode and the myPrefs
 * preferences, so tearDown turns night mode off and clears those preferences.
 */
package com.prilavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.prilavio.dev.Activity.AccountActivity;
import com.prilavio.dev.Activity.MainActivity;
import com.prilavio.dev.Activity.WithdrawActivity;
import com.prilavio.dev.Fragments.SettingsFragment;
import com.prilavio.dev.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        Fixture.reset();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        prefs().edit().clear().commit();
    }

    private static SharedPreferences prefs() {
        // The preference file that the dark-mode test expects the darkMode flag in; tests read and
        // write it directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }

    private static MainActivity profile() {
        MainActivity a = Fixture.start(MainActivity.class);
        MainActivity.bottomNav.setSelectedItemId(R.id.item4);
        Fixture.idle();
        while (Fixture.nextStarted() != null) ;
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then idles, so listeners that post work have run by the time the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Fixture.idle();
    }

    @Test
    public void profileShowsUserOpensRowsAndLogsOut() {
        Fixture.signedInUser("Ada", 0, 0);
        MainActivity a = profile();
        assertEquals("Ada", text(a, R.id.profileFullNameTw));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), text(a, R.id.profileMailTw));
        // rows and screens are parallel: clicking each row must start the activity named at the
        // same index.
        int[] rows = {R.id.account, R.id.transfer, R.id.about, R.id.follow};
        String[] screens = {"AccountActivity", "TransferActivity", "AboutActivity", "FollowUsActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            assertEquals(".Activity." + screens[i], Fixture.nextStartedName());
        }
        // Log-out must sign the user out, start SplashActivity and finish MainActivity.
        click(a, R.id.log_out);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(".Activity.SplashActivity", Fixture.nextStartedName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawRowOpensTheExchangePage() {
        Fixture.signedInUser("Ada", 0, 0);
        click(profile(), R.id.withdraw);
        Intent started = Fixture.nextStarted();
        assertEquals(".Activity.WithdrawActivity", started.getComponent().getShortClassName());
        // Starts WithdrawActivity with the exact intent the withdraw row produced, so whatever
        // that intent carries reaches the page.
        WithdrawActivity w = Fixture.start(WithdrawActivity.class, started);
        // The WebView sits inside the fragment in exchangeFragment. Its shadow records the last
        // URL loaded, which must be on the exchange site.
        WebView page = w.getSupportFragmentManager().findFragmentById(R.id.exchangeFragment).getView().findViewById(R.id.exchangeWb);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://justswap.io/"));
    }

    @Test
    public void darkSwitchStoresModeClosesOverlayAndAppReappliesIt() {
        Fixture.signedInUser("Ada", 0, 0);
        MainActivity a = profile();
        click(a, R.id.settings);
        // The settings screen must appear as a fragment tagged mainContainer, placed over the
        // profile.
        Fragment overlay = a.getSupportFragmentManager().findFragmentByTag("mainContainer");
        assertTrue(overlay instanceof SettingsFragment);
        overlay.getView().findViewById(R.id.darkSwitch).performClick();
        Fixture.idle();
        assertTrue(prefs().getBoolean("darkMode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // After the switch, MainActivity may be a new instance, so the live one is found through
        // the static bottomNav's context rather than through a. There, the overlay must be gone
        // and Home selected.
        MainActivity now = (MainActivity) MainActivity.bottomNav.getContext();
        assertNull(now.getSupportFragmentManager().findFragmentByTag("mainContainer"));
        assertEquals(R.id.item1, MainActivity.bottomNav.getSelectedItemId());

        // checkDarkMode must apply the stored flag. With darkMode true, it turns night mode back
        // on after it was forced off. Once the flag is false, it sets night mode off.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        app.checkDarkMode();
        Fixture.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs().edit().putBoolean("darkMode", false).commit();
        app.checkDarkMode();
        Fixture.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void accountShowsUserAndSavesNamesAtTheLimits() {
        String uid = Fixture.signedInUser("Ada", 42, 0);
        // Setting Mining/start is what makes the warning icon visible here; in
        // accountTierFollowsSpeed no start is written and the icon stays hidden.
        Fixture.db("Users/" + uid + "/Mining/start").setValue(1L);
        AccountActivity a = Fixture.start(AccountActivity.class);
        assertEquals("Ada", text(a, R.id.accountFullNameTw));
        assertEquals(uid, text(a, R.id.accountIdTw));
        assertEquals("42++", text(a, R.id.accountTotalCokuTw));
        assertEquals(View.VISIBLE, a.findViewById(R.id.accountWarnImg).getVisibility());
        // Fixture users are expected to carry register date 1700000000000, shown through
        // Utils.getDate.
        assertEquals(Utils.getDate(1700000000000L), text(a, R.id.accountRegisterDateTw));

        // 20 and 50 characters are the longest user name and full name the form must accept;
        // accountRefusesTooLongNames uses 21 and 51.
        String user = "u".repeat(20), full = "f".repeat(50);
        Fixture.type(a.findViewById(R.id.accountUsernameEt), user);
        Fixture.type(a.findViewById(R.id.accountFullNameEt), full);
        click(a, R.id.accountSubmitBtn);
        assertEquals(user, Fixture.db("Users/" + uid + "/userName").get().getResult().getValue());
        assertEquals(full, Fixture.db("Users/" + uid + "/fullName").get().getResult().getValue());
        assertEquals(a.getString(R.string.successful), Fixture.toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void accountTierFollowsSpeed() {
        String uid = Fixture.signedInUser("Ada", 0, 0);
        // speeds and tiers are parallel. Both 5 and 7 expect packet_2, 10 expects packet_3 and 125
        // expects packet_4.
        int[] speeds = {0, 1, 3, 5, 7, 10, 125};
        int[] tiers = {R.string.lock, R.string.free, R.string.packet_1, R.string.packet_2,
                R.string.packet_2, R.string.packet_3, R.string.packet_4};
        for (int i = 0; i < speeds.length; i++) {
            Fixture.db("Users/" + uid + "/miningSpeed").setValue(speeds[i]);
            AccountActivity a = Fixture.start(AccountActivity.class);
            // The message names the speed, so a failure shows which case broke.
            assertEquals("speed " + speeds[i], a.getString(tiers[i]), text(a, R.id.accountPacketTw));
            assertEquals(View.GONE, a.findViewById(R.id.accountWarnImg).getVisibility());
        }
    }

    @Test
    public void accountRefusesTooLongNames() {
        String uid = Fixture.signedInUser("Ada", 0, 0);
        AccountActivity a = Fixture.start(AccountActivity.class);
        TextInputLayout user = a.findViewById(R.id.accountUsernameEt), full = a.findViewById(R.id.accountFullNameEt);
        // Each case makes only one field too long, yet both fields must show too_long, and the
        // stored names must stay ada and Ada.
        String[][] cases = {{"u".repeat(21), "Ada"}, {"ada", "f".repeat(51)}};
        for (String[] c : cases) {
            // Errors are cleared before each case, so the second case cannot pass on leftovers
            // from the first.
            user.setError(null);
            full.setError(null);
            Fixture.type(user, c[0]);
            Fixture.type(full, c[1]);
            click(a, R.id.accountSubmitBtn);
            assertEquals(a.getString(R.string.too_long), String.valueOf(user.getError()));
            assertEquals(a.getString(R.string.too_long), String.valueOf(full.getError()));
            assertEquals("ada", Fixture.db("Users/" + uid + "/userName").get().getResult().getValue());
            assertEquals("Ada", Fixture.db("Users/" + uid + "/fullName").get().getResult().getValue());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void upArrowClosesAccount() {
        Fixture.signedInUser("Ada", 0, 0);
        AccountActivity a = Fixture.start(AccountActivity.class);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The up button has no id, so it is found by the toolbar's navigation content description.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        Fixture.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void copyIdPutsUidOnClipboard() {
        String uid = Fixture.signedInUser("Ada", 0, 0);
        AccountActivity a = Fixture.start(AccountActivity.class);
        click(a, R.id.copyAccountId);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
