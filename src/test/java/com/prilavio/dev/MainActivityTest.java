/*
 * Robolectric tests of the main screen: bottom-tab and drawer navigation, the version check that
 * may show an update dialog, storing the messaging token, the exit confirmation, and the return to
 * the start screen after sign-out. main() signs in a user and starts MainActivity. shown() reads
 * the fragment in fragment_container. viewed() takes the next started intent, requires it to be
 * ACTION_VIEW and returns its URI. Tests write App/version before starting the activity, and
 * tearDown writes 2.0 back afterwards.
 */
package com.prilavio.dev;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prilavio.dev.Activity.MainActivity;
import com.prilavio.dev.Fragments.HomeFragment;
import com.prilavio.dev.Fragments.ProfileFragment;
import com.prilavio.dev.Fragments.ReferenceFragment;
import com.prilavio.dev.Fragments.UpgradeFragment;
import com.prilavio.dev.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * TABS and FRAGMENTS are parallel: index i pairs a bottom-tab id with the fragment class that
     * tab must show.
     */
    private static final int[] TABS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, UpgradeFragment.class,
            ReferenceFragment.class, ProfileFragment.class};

    @After
    public void tearDown() {
        // Two tests overwrite App/version; this restores the 2.0 value that the no-dialog checks
        // start from.
        Fixture.db("App/version").setValue("2.0");
        Fixture.reset();
    }

    private static MainActivity main() {
        Fixture.signedInUser("Ada", 10, 1);
        return Fixture.start(MainActivity.class);
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fails unless the next started intent is ACTION_VIEW, then returns its data URI so callers
     * can compare it with the expected link.
     */
    private static String viewed() {
        Intent i = Fixture.nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void bottomTabsShowTheirFragments() {
        MainActivity a = main();
        assertTrue(shown(a) instanceof HomeFragment);
        // Visits tabs 1, 2 and 3, then returns to 0, so Home is checked again after leaving it.
        for (int i : new int[]{1, 2, 3, 0}) {
            a.findViewById(TABS[i]).performClick();
            Fixture.idle();
            assertSame(FRAGMENTS[i], shown(a).getClass());
        }
    }

    @Test
    public void drawerItemsOpenWhatTheyName() {
        MainActivity a = main();
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        a.onNavigationItemSelected(menu.findItem(R.id.nav_item_1));
        assertEquals(".Activity.AboutActivity", Fixture.nextStartedName());
        a.onNavigationItemSelected(menu.findItem(R.id.nav_item_website));
        assertEquals(Utils.webSiteUrl, viewed());
        a.onNavigationItemSelected(menu.findItem(R.id.nav_item_paper));
        assertEquals(Utils.whitePaperUrl, viewed());
        a.onNavigationItemSelected(menu.findItem(R.id.nav_item_roadmap));
        assertEquals(Utils.roadMapUrl, viewed());
        // Drawer items 5, 6, 7 and 4 must open the fragments at indexes 1, 2, 3 and 0 and select
        // the matching bottom tab. (i + 1) % 4 maps loop step i to that index; for example, i = 3
        // gives 0, the Home tab.
        int[] items = {R.id.nav_item_5, R.id.nav_item_6, R.id.nav_item_7, R.id.nav_item_4};
        for (int i = 0; i < 4; i++) {
            a.onNavigationItemSelected(menu.findItem(items[i]));
            Fixture.idle();
            assertSame(FRAGMENTS[(i + 1) % 4], shown(a).getClass());
            assertEquals(TABS[(i + 1) % 4], MainActivity.bottomNav.getSelectedItemId());
        }
    }

    @Test
    public void newerVersionShowsUpdateDialogEqualOneDoesNot() {
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        // With the stored version left as it is, the check passes if no dialog exists or if the
        // latest dialog has no update button.
        assertTrue(d == null || d.findViewById(R.id.updateBtn) == null);

        // Raising the stored version to 2.1 makes a second start show the update dialog, whose
        // button must open the store page.
        Fixture.db("App/version").setValue("2.1");
        Fixture.start(MainActivity.class);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.updateBtn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilavio.dev", viewed());
    }

    @Test
    public void storesMessagingToken() {
        main();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getUid();
        // The token stored under Users/<uid>/Token/token must equal the one FirebaseMessaging
        // hands out.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                Fixture.db("Users/" + uid + "/Token/token").get().getResult().getValue());
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity a = main();
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the prompt and keeps the activity running; the positive
        // one below must finish it.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Fixture.idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionsCompareByWholePartsAndAnOddOneIsIgnored() {
        // A non-numeric version must not show the update dialog, while 2.0.1 must show it. A
        // version with an extra numeric part therefore counts as newer.
        Fixture.db("App/version").setValue("beta");
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || d.findViewById(R.id.updateBtn) == null);
        Fixture.db("App/version").setValue("2.0.1");
        Fixture.start(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.updateBtn).isShown());
    }

    @Test
    public void tabsOpenedAfterSignOutGoToTheStart() {
        MainActivity a = main();
        // Signs out while the activity stays open; the tab clicks that follow must start
        // SplashNewActivity and finish this activity.
        FirebaseAuth.getInstance().signOut();
        for (int i : new int[]{1, 2, 3}) {
            a.findViewById(TABS[i]).performClick();
            Fixture.idle();
        }
        assertEquals(".Activity.SplashNewActivity", Fixture.nextStartedName());
        assertTrue(a.isFinishing());
    }
}
