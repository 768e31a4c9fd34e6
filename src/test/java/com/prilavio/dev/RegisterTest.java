/*
 * Robolectric tests of registration. form() starts RegisterActivity, fills every field with the
 * full name fixed to Bo Lee, clicks register and idles. Successful cases read the new Users/<uid>
 * record and expect MainActivity next. Failing cases check the field's TextInputLayout error or
 * the toast, and that no user is signed in and no activity started. The scan test covers
 * ScanCodeActivity returning a code, then RegisterActivity putting a returned code into the
 * referral field.
 */
package com.prilavio.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.prilavio.dev.Activity.RegisterActivity;
import com.prilavio.dev.Activity.ScanCodeActivity;
import com.prilavio.dev.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    private RegisterActivity form(String user, String email, String pw, String ref) {
        RegisterActivity a = Fixture.start(RegisterActivity.class);
        Fixture.type(a.findViewById(R.id.registerNameEt), "Bo Lee");
        Fixture.type(a.findViewById(R.id.registerUsernameEt), user);
        Fixture.type(a.findViewById(R.id.registerEmailEt), email);
        Fixture.type(a.findViewById(R.id.registerPassEt), pw);
        Fixture.type(a.findViewById(R.id.registerRefCodeEt), ref);
        a.findViewById(R.id.registerBtn).performClick();
        Fixture.idle();
        return a;
    }

    /**
     * getResult is read at once, so the get task must already be complete when get returns.
     */
    private static DataSnapshot user(String uid) {
        return Fixture.db("Users").child(uid).get().getResult();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Returns null when the field shows no error, so callers can assert on either case.
        return e == null ? null : e.toString();
    }

    @Test
    public void registersUserAndOpensMain() {
        // Taken before the form is sent, so the stored registerDate can be checked as not earlier
        // than the test's start.
        long before = System.currentTimeMillis();
        form("bo", "bo@mail.example", "secret1", "");
        String uid = FirebaseAuth.getInstance().getUid();
        DataSnapshot u = user(uid);
        assertEquals("Bo Lee", u.child("fullName").getValue());
        assertEquals("bo", u.child("userName").getValue());
        assertEquals("bo@mail.example", u.child("email").getValue());
        // Whole numbers come back from the Realtime Database as Long, so the expected values are
        // 0L.
        assertEquals(0L, u.child("cokuCoin").getValue());
        assertEquals(0L, u.child("miningSpeed").getValue());
        assertTrue(u.child("registerDate").getValue(Long.class) >= before);
        // A new user's own referral code is its uid.
        assertEquals(uid, u.child("myRefCode").getValue());
        assertEquals(".Activity.MainActivity", Fixture.nextStartedName());
    }

    @Test
    public void referralCodeRewardsBothAndRecordsReference() {
        String ref = Fixture.signedInUser("Ref", 100, 0);
        FirebaseAuth.getInstance().signOut();
        form("bo", "bo2@mail.example", "secret1", ref);
        String uid = FirebaseAuth.getInstance().getUid();
        // Using the code, the referrer gains REFERRAL_REWARD_ME on top of its 100 coins, and the
        // new user starts with REFERRAL_REWARD_YOU.
        assertEquals(100L + Utils.REFERRAL_REWARD_ME, user(ref).child("cokuCoin").getValue());
        assertEquals((long) Utils.REFERRAL_REWARD_YOU, user(uid).child("cokuCoin").getValue());
        // References must hold exactly one generated-key child, whose value is the map uid to the
        // new user's id.
        Map<?, ?> refs = (Map<?, ?>) user(ref).child("References").getValue();
        assertEquals(1, refs.size());
        assertEquals(Map.of("uid", uid), refs.values().iterator().next());
        assertEquals(".Activity.MainActivity", Fixture.nextStartedName());
    }

    @Test
    public void badFieldsShowTheirErrorsAndTakenMailIsReported() {
        // Three forms with one bad field each: an empty user name, the address bo3@mail, and a
        // five-character password. None may sign anyone in or open a screen.
        RegisterActivity a = form("", "bo3@mail.example", "secret1", "");
        assertEquals(a.getString(R.string.username_error), error(a, R.id.registerUsernameEt));
        a = form("bo", "bo3@mail", "secret1", "");
        assertEquals(a.getString(R.string.invalid_mail), error(a, R.id.registerEmailEt));
        a = form("bo", "bo3@mail.example", "12345", "");
        assertEquals(a.getString(R.string.weak_pw), error(a, R.id.registerPassEt));
        assertNull(FirebaseAuth.getInstance().getUid());
        assertNull(Fixture.nextStarted());

        // Creating the account directly and signing out leaves the address taken. The same valid
        // form must then fail with the duplicate-mail toast and re-enable the button.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo3@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        a = form("bo", "bo3@mail.example", "secret1", "");
        assertEquals("An account with this e-mail address already exists.", Fixture.toast());
        assertTrue(a.findViewById(R.id.registerBtn).isEnabled());
        assertNull(Fixture.nextStarted());
    }

    @Test
    public void scannedCodeFillsReferralField() {
        ScanCodeActivity scan = Fixture.start(ScanCodeActivity.class);
        // Feeds a decoded QR result straight into the scanner's callback. It must finish with
        // RESULT_OK and put the text under refCode.
        scan.barcodeResult(new BarcodeResult(new Result("CODE", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent data = shadowOf(scan).getResultIntent();
        assertEquals("CODE", data.getStringExtra("refCode"));

        // The camera permission is granted first, so the QR button's flow reaches the scanner
        // launch that the next lines check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RegisterActivity a = Fixture.start(RegisterActivity.class);
        a.findViewById(R.id.with_qr_code).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), asked.getComponent().getClassName());
        // Hands the scanner's result intent back, just as a finished ScanCodeActivity would.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        TextInputLayout ref = a.findViewById(R.id.registerRefCodeEt);
        assertEquals("CODE", ref.getEditText().getText().toString());
        // After a scan, the referral input must be visible and registerRefLy hidden.
        assertEquals(View.VISIBLE, ref.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.registerRefLy).getVisibility());
    }

    @Test
    public void referrerWithoutCoinsStillOpensMain() {
        String ref = Fixture.signedInUser("Ref", 100, 0);
        FirebaseAuth.getInstance().signOut();
        // Removing cokuCoin leaves the referrer with no balance, yet registration with its code
        // must still end on MainActivity.
        Fixture.db("Users/" + ref + "/cokuCoin").removeValue();
        form("bo", "bo4@mail.example", "secret1", ref);
        assertEquals(".Activity.MainActivity", Fixture.nextStartedName());
    }
}
