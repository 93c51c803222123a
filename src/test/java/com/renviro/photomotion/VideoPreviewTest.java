/*
 * Runs the finished-video preview in one test. An empty motion.mp4 is written in external storage
 * and a PhotoMotion_SaveActivity is built first. The preview is then opened on the file's path.
 * The test checks that the path reaches the VideoView, that the duration shows as mm:ss and that
 * play toggles the button's drawable. It then checks that share wraps a FileProvider content URI
 * in a chooser, and that home and back both start the saved-work screen, with only back finishing
 * the preview and the earlier save screen.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SaveActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_VideoPreviews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The finished video's screen. Playing the file is the host's part (Robolectric's VideoView). */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    @Test
    public void playsSharesAndGoesBackToSavedWork() throws Exception {
        // FileProvider keeps the first test's (temporary) storage root in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File video = new File(Environment.getExternalStorageDirectory(), "Live Photo Motion/My Videos/motion.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        // Built before the preview so the test can check that back from the preview also finishes
        // this earlier screen.
        Activity flow = Robolectric.buildActivity(PhotoMotion_SaveActivity.class).setup().get();
        PhotoMotion_VideoPreviews preview = Robolectric.buildActivity(PhotoMotion_VideoPreviews.class,
                new Intent().putExtra("videourl", video.getPath())).setup().get();
        ShadowVideoView player = shadowOf(preview.videoView);
        assertEquals(video.getPath(), player.getVideoPath());
        // 6000 ms is 6 s, shown as 00:06; onPrepared is fired by hand because the shadow never
        // prepares the file.
        player.setDuration(6000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("00:06", preview.endTimeText.getText().toString());

        preview.playButton.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(R.drawable.pause_click, shadowOf(preview.playButton.getBackground()).getCreatedFromResId());
        preview.playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Pausing puts back the play drawable, so the background tracks the state both ways.
        assertEquals(R.drawable.photomotion_play_click, shadowOf(preview.playButton.getBackground()).getCreatedFromResId());

        preview.shareButton.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected URI maps the file below external storage onto the provider's external root,
        // with each space encoded as %20.
        assertEquals("content://com.renviro.photomotion.provider/external/Live%20Photo%20Motion/My%20Videos/motion.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        preview.homeButton.performClick();
        assertEquals(PhotoMotion_SaveActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Home starts the saved-work screen but leaves the preview open.
        assertFalse(preview.isFinishing());

        preview.backButton.performClick();
        assertEquals(PhotoMotion_SaveActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
        // Back finishes both the preview and the save screen built at the start.
        assertTrue(flow.isFinishing());
    }
}
