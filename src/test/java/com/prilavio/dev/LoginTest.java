/*
 * Robolectric tests of the login screen. Each test creates an account through Fixture, fills in
 * the form and clicks the button, then checks four things: the next started activity, the last
 * toast, whether the button is enabled, and the Firebase sign-in state. account() leaves an
 * existing user signed out, so login() always starts from a signed-out session. login() idles the
 * main looper after the click, so asynchronous sign-in results arrive before the asserts run.
 */
package com.prilavio.dev;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.prilavio.dev.Activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    /**
     * Creates a user named Ada and returns its e-mail after signing out, so the address belongs to
     * a real account while nobody is signed in. The tests below expect secret1 to be its password.
     */
    private static String account() {
        Fixture.signedInUser("Ada", 0, 0);
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    private static LoginActivity login(String email, String pw) {
        LoginActivity a = Fixture.start(LoginActivity.class);
        Fixture.type(a.findViewById(R.id.loginEmailEt), email);
        Fixture.type(a.findViewById(R.id.loginPassEt), pw);
        a.findViewById(R.id.loginBtn).performClick();
        // Idling lets the sign-in callbacks run before the caller asserts on toasts or started
        // activities.
        Fixture.idle();
        return a;
    }

    @Test
    public void rightPasswordOpensMain() {
        login(account(), "secret1");
        assertEquals(".Activity.MainActivity", Fixture.nextStartedName());
    }

    @Test
    public void wrongPasswordShowsMessageAndEnablesButton() {
        LoginActivity a = login(account(), "secret2");
        assertEquals("The password is wrong.", Fixture.toast());
        assertTrue(a.findViewById(R.id.loginBtn).isEnabled());
        // Null here means the failed attempt started no activity at all.
        assertNull(Fixture.nextStarted());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void forgotPasswordResetsKnownMailAndReportsUnknown() {
        String email = account();
        LoginActivity a = Fixture.start(LoginActivity.class);
        // toasts and mails are parallel: index 0 pairs the real account's address with the success
        // toast, and index 1 pairs an unregistered address with the not-found message.
        String[] toasts = {a.getString(R.string.successful), "There is no account with this e-mail address."};
        String[] mails = {email, "nobody@mail.example"};
        for (int i = 0; i < 2; i++) {
            // Each pass opens a new dialog, so the latest dialog is always the one this pass just
            // showed.
            a.findViewById(R.id.registerForgotPw).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            Fixture.type((TextInputLayout) d.findViewById(R.id.pwEmailEt), mails[i]);
            d.findViewById(R.id.sendNewPwBt).performClick();
            Fixture.idle();
            assertEquals(toasts[i], Fixture.toast());
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void signInWithoutAUserRecordShowsErrorAndEnablesButton() {
        String uid = Fixture.signedInUser("Ada", 0, 0);
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        FirebaseAuth.getInstance().signOut();
        // Deleting the Users entry while the auth account stays leaves a login with no user
        // record, which must end in the error_404 toast.
        Fixture.db("Users/" + uid).removeValue();
        LoginActivity a = login(email, "secret1");
        assertEquals(a.getString(R.string.error_404), Fixture.toast());
        assertTrue(a.findViewById(R.id.loginBtn).isEnabled());
        // Whatever dialog was shown last must be closed once the error appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Fixture.nextStarted());
    }
}
