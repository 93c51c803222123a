/*
 * Checks the splash screen's timing on Robolectric's main looper clock: nothing is started after
 * 7.9 seconds, and after 8 seconds in all the start screen is started and the splash is finishing.
 */
package com.renviro.photomotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SplashScreen;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void opensTheStartScreenAfterBothTimers() {
        PhotoMotion_SplashScreen splash = Robolectric.buildActivity(PhotoMotion_SplashScreen.class).setup().get();
        // 7900 ms is 100 ms short of the 8000 ms at which the next screen is expected, so
        // getNextStartedActivity must still be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhotoMotion_StartsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
