/*
 * Drives the saved-work screen under Robolectric. Before each test the start screen is opened with
 * camera and storage permissions granted. PhotoMotion_SaveActivity is then opened either through
 * the start screen's My Work view or with a bare intent. One test writes two empty .mp4 files to
 * the saved folder, checks the single Videos tab and the two rows, and follows a click to the
 * video screen. The other checks the empty view and the back button's trip to the start screen.
 * The list and empty view are read from static fields of CreationsFragment, not through the
 * activity.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SaveActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartsActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_VideoCreation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.CreationsFragment;

/** The saved-work screen, opened from the start screen's My Work. */
@RunWith(RobolectricTestRunner.class)
public class SavedWorkTest {
    /**
     * Built fresh by openStart before each test; the first test clicks its My Work view and reads
     * the intent that click starts.
     */
    PhotoMotion_StartsActivity start;

    @Before
    public void openStart() {
        // Permissions are granted before any activity is built, so the screens find them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true); // the start button bounces forever: stop it
        start = Robolectric.buildActivity(PhotoMotion_StartsActivity.class).setup().get();
        // No frame of the bounce has run while the choreographer is paused, and the animation is
        // cleared before frames resume, so the 50 ms idle below does not run it.
        start.startButton.clearAnimation();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the save screen through create, start and resume with the given intent, then idles the
     * main looper so that posted work has run before the caller asserts.
     */
    PhotoMotion_SaveActivity open(Intent intent) {
        PhotoMotion_SaveActivity save = Robolectric.buildActivity(PhotoMotion_SaveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return save;
    }

    @Test
    public void listsTheSavedVideosAndOpensOne() throws Exception {
        // Both files are empty; only their names and modification times matter.
        File older = new File(PhotoMotion_StartActivity.savedFolder, "older.mp4");
        File newer = new File(PhotoMotion_StartActivity.savedFolder, "newer.mp4");
        new FileOutputStream(older).close();
        new FileOutputStream(newer).close();
        // Only older gets an explicit time, fixed far in the past, so newer keeps its creation
        // time and sorts first in the list.
        older.setLastModified(1000000000000L);
        start.findViewById(R.id.iv_work).performClick();
        PhotoMotion_SaveActivity save = open(shadowOf(start).getNextStartedActivity());

        assertEquals(1, save.tabLayout.getTabCount());
        assertEquals("Videos", save.tabLayout.getTabAt(0).getText());
        RecyclerView list = CreationsFragment.creationList;
        // getChildCount counts attached row views, so two rows must be laid out for the two files.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, CreationsFragment.emptyView.getVisibility());
        // Row 0 is the newer file, so the click must start PhotoMotion_VideoCreation with that
        // file's path under videourl.
        list.getChildAt(0).performClick();
        Intent video = shadowOf(save).getNextStartedActivity();
        assertEquals(PhotoMotion_VideoCreation.class.getName(), video.getComponent().getClassName());
        assertEquals(newer.getPath(), video.getStringExtra("videourl"));

        // Opened from the start screen: back only closes.
        save.onBackPressed();
        assertTrue(save.isFinishing());
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void showsTheEmptyViewAndGoesBackToTheStartScreen() {
        // The screen is opened directly, not through My Work, and no files are written in this
        // test, so the adapter is expected to have no items.
        PhotoMotion_SaveActivity save = open(new Intent());
        assertEquals(0, CreationsFragment.creationList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, CreationsFragment.emptyView.getVisibility());
        // This screen was not opened from My Work, so its back button is expected to start the
        // start screen and finish, unlike onBackPressed in the first test.
        save.backButton.performClick();
        assertEquals(PhotoMotion_StartsActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertTrue(save.isFinishing());
    }
}
