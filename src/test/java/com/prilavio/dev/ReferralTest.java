/*
 * Robolectric tests of the referral tab, reached by starting MainActivity and selecting the third
 * bottom tab. openReferral returns the window's decor view so views in both the activity and its
 * fragment can be found. One test seeds References entries and checks the shown code, count,
 * reward total and rows. The other checks the copy button's clipboard, toast and share chooser,
 * and then the QR dialog.
 */
package com.prilavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilavio.dev.Activity.MainActivity;
import com.prilavio.dev.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View openReferral() {
        MainActivity a = Fixture.start(MainActivity.class);
        MainActivity.bottomNav.setSelectedItemId(R.id.item3);
        Fixture.idle();
        return a.getWindow().getDecorView();
    }

    @Test
    public void referralPageShowsCodeAndReferredUsersWithTotal() {
        String other1 = Fixture.signedInUser("Bea", 0, 0);
        String other2 = Fixture.signedInUser("Cal", 0, 0);
        String uid = Fixture.signedInUser("Ada", 0, 0);
        // Each push adds an entry under a generated key that holds a referred uid. Ada was created
        // last, so she is the signed-in user whose References are filled.
        Fixture.db("Users/" + uid + "/References").push().setValue(Collections.singletonMap("uid", other1));
        Fixture.db("Users/" + uid + "/References").push().setValue(Collections.singletonMap("uid", other2));
        // A reference to a user that no longer exists is neither listed nor counted.
        Fixture.db("Users/" + uid + "/References").push().setValue(Collections.singletonMap("uid", "gone"));
        View a = openReferral();
        // The code is shown cut to its first 10 characters, followed by three dots.
        assertEquals(uid.substring(0, 10) + "...", text(a, R.id.myRefCode));
        assertEquals("2", text(a, R.id.totalRefCount));
        // The reward total is REFERRAL_REWARD_ME per counted reference: two references give twice
        // that, followed by Coku.
        assertEquals(2 * Utils.REFERRAL_REWARD_ME + " Coku", text(a, R.id.totalRefCoku));
        RecyclerView list = a.findViewById(R.id.referanceRecyler);
        // measure(0, 0) passes unspecified specs, and the 1000 by 2000 layout leaves room for both
        // rows to exist as children 0 and 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows must show the user names in lower case, Bea's row first.
        assertEquals("bea", text(list.getChildAt(0), R.id.rowRefName));
        assertEquals("cal", text(list.getChildAt(1), R.id.rowRefName));
        assertEquals(Utils.getDate(1700000000000L), text(list.getChildAt(0), R.id.rowRefRegisterDate));
    }

    @Test
    public void copySharesCodeAndQrDialogShowsIt() {
        String uid = Fixture.signedInUser("Ada", 0, 0);
        View a = openReferral();
        a.findViewById(R.id.refCopy).performClick();
        Fixture.idle();
        ClipboardManager clip = (ClipboardManager) a.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral code copied", Fixture.toast());
        Intent chooser = Fixture.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. Its text must end with the
        // store link, a newline and the full uid.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.prilavio.dev\nReferral code: " + uid));

        a.findViewById(R.id.refQrCodeImg).performClick();
        Fixture.idle();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // A set drawable shows that a QR image was put into the dialog.
        assertNotNull(((ImageView) qr.findViewById(R.id.row_ref_qr_code)).getDrawable());
    }
}
