package com.prilavio.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prilavio.dev.Data.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: users made through the sign-in stand-in's public calls, data written as the
 * app and the server side would, and screens started and closed as Android would.
 */
public class Fixture {

    /**
     * Static, so it outlives a single test; reset() empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static int count;

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** A new signed-in account with its Users record; returns its uid. */
    public static String signedInUser(String name, long coins, int speed) {
        // The counter plus nanoTime gives every email a new address, even on reruns against the
        // same accounts.
        String email = "user" + (++count) + "." + System.nanoTime() + "@mail.example";
        // getUid is read right away, so creating the account must have signed it in by the time
        // this call returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getUid();
        db("Users").child(uid).setValue(new User(name, name.toLowerCase(), email, coins, speed,
                1700000000000L, null, uid));
        // Runs queued work, so a screen started next sees the record.
        idle();
        return uid;
    }

    public static void idle() {
        // Runs only the tasks due now, without moving the clock; idleFor advances it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the screen to resumed before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** The next activity that the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextStartedName() {
        Intent intent = nextStarted();
        // Short names are relative to the package, such as ".Activity.MainActivity". The result is
        // null when nothing was started or the intent named no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(TextInputLayout layout, String text) {
        // Throws when the layout holds no EditText.
        layout.getEditText().setText(text);
    }

    /** Closes the screens a test started (so their listeners go), signs out and clears the data. */
    public static void reset() {
        // Screens are closed before the data is cleared, so their listeners do not react to the
        // removals. Pause, stop and destroy run in lifecycle order.
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
        FirebaseAuth.getInstance().signOut();
        db("Users").removeValue();
        db("Orders").removeValue();
        db("Ranking").removeValue();
        // Applies the removals before the next test starts.
        idle();
    }
}
