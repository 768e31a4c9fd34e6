/*
 * Checks the plan pages of the upgrade screen. The test sets the App/growingCoku rate to 2.5
 * through Fixture and starts MainActivity. It then selects bottom-nav item2 and walks the four
 * ViewPager pages. On each page it checks the plan type, the mining speed and the earnings (speed
 * times rate), then clicks the plan button and expects a PaymentActivity intent. tearDown puts the
 * rate back to 10 before Fixture.reset, so the 2.5 does not carry into later tests.
 */
package com.prilavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prilavio.dev.Activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void tearDown() {
        // Stored as a Long (10L), while the test itself writes a Double.
        Fixture.db("App/growingCoku").setValue(10L);
        Fixture.reset();
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if v has
     * no view with that id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void eachPlanShowsSpeedAndEarningsAndOpensItsCheckout() {
        // 2.5 (not a whole number) shows the earnings are the rate times the speed, not rounded.
        Fixture.db("App/growingCoku").setValue(2.5);
        Fixture.signedInUser("Ada", 0, 1);
        MainActivity a = Fixture.start(MainActivity.class);
        MainActivity.bottomNav.setSelectedItemId(R.id.item2);
        // Lets one second of scheduled work run before the pager is read.
        Fixture.idleFor(Duration.ofSeconds(1));
        ViewPager pager = a.findViewById(R.id.upgradeViewPager);
        // The pager should open on its last page, index 3 of the four.
        assertEquals(3, pager.getCurrentItem());
        String[] types = {"Megalodon", "Mega Chow", "Anaconda", "Pandora"};
        String[] speeds = {"3", "5", "10", "125"};
        // Each value is speed times 2.5. For example 3 × 2.5 = 7.5 and 125 × 2.5 = 312.5. A whole
        // result keeps its ".0", as in 10 × 2.5 = "25.0".
        String[] earnings = {"7.5", "12.5", "25.0", "312.5"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            Fixture.idle();
            View page = null;
            // The pager holds only some pages as children, in no set order, so the page is found
            // by its type text and not by getChildAt(i).
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (types[i].equals(text(pager.getChildAt(c), R.id.rowPacketType))) page = pager.getChildAt(c);
            }
            assertNotNull(types[i], page);
            assertEquals(speeds[i], text(page, R.id.rowMiningSpeed));
            assertEquals(earnings[i] + " & 24/Hs", text(page, R.id.rowGrowingCoku));
            page.findViewById(R.id.rowPlanBtn).performClick();
            Fixture.idle();
            Intent started = Fixture.nextStarted();
            assertEquals(".Activity.PaymentActivity", started.getComponent().getShortClassName());
            // Plan ids start at 1. A missing extra reads as 0 and fails.
            assertEquals(i + 1, started.getIntExtra("id", 0));
        }
    }
}
