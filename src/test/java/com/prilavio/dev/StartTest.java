/*
 * Checks launcher routing: after one second of idle time, SplashActivity must open
 * SplashNewActivity when nobody is signed in, and MainActivity once Fixture has signed a user in.
 */
package com.prilavio.dev;

import static org.junit.Assert.assertEquals;

import com.prilavio.dev.Activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    @Test
    public void launcherShowsWelcomeWhenSignedOutAndMainWhenSignedIn() {
        Fixture.start(SplashActivity.class);
        // Advancing the looper clock by one second must be enough for the splash screen to start
        // its next activity.
        Fixture.idleFor(Duration.ofSeconds(1));
        assertEquals(".Activity.SplashNewActivity", Fixture.nextStartedName());

        Fixture.signedInUser("Ada", 0, 0);
        Fixture.start(SplashActivity.class);
        Fixture.idleFor(Duration.ofSeconds(1));
        assertEquals(".Activity.MainActivity", Fixture.nextStartedName());
    }
}
