/*
 * Runs the launcher screen in a simulated Android and reports where it goes. With a phone given,
 * it first writes the sign-in settings into the config preferences. It then builds MainActivity
 * and advances the main looper in 100 ms steps until an activity is started. It prints the started
 * screen's short class name, or that none came.
 */
package com.evrilin.yixin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host: MainActivity, the launcher, under Robolectric, against the backend
 * that -Dyixin.server names, and prints the screen it reaches (README). With -Dphone and
 * -Dpassword the start finds them saved with auto sign-in on, as a sign-in with both boxes ticked
 * leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone");
        if (phone != null) {
            // commit writes synchronously, so the values are in place before MainActivity reads
            // them.
            RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putBoolean("IsLogin", true).putBoolean("IsRememberPsw", true).putString("Tel", phone)
                    .putString("Psw", System.getProperty("password", "")).commit();
        }
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = null;
        // This allows up to 300 rounds, about 30 s of simulated time and 6 s of real sleep, and
        // stops at the first started activity.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            // The real sleep lets worker threads doing HTTP progress, because idling the looper
            // only advances simulated time.
            Thread.sleep(20);
        }
        System.out.println("reached: " + (next == null ? "the splash screen (no reply)"
                : next.getComponent().getShortClassName()));
    }
}
