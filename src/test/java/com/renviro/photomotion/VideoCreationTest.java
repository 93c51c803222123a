/*
 * Exercises the screen for one saved video under Robolectric. Before each test an empty motion.mp4
 * is written under the external storage's Live Photo Motion/My Videos folder. MediaStoreStub is
 * registered on that folder, the screen is opened with the file's path under videourl, and a video
 * row for the file is inserted. Playback is driven through the VideoView shadow, and sharing and
 * navigation are read from started intents. The delete test checks that the file, the media row
 * and the next screen all follow the dialog's choice.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SaveActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_VideoCreation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubs.MediaStoreStub;

/** One saved video: play, times, share, delete (no and yes), back and home. */
@RunWith(RobolectricTestRunner.class)
public class VideoCreationTest {
    File video;
    PhotoMotion_VideoCreation screen;

    @Before
    public void open() throws Exception {
        // FileProvider keeps the first test's (temporary) storage root in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        video = new File(Environment.getExternalStorageDirectory(), "Live Photo Motion/My Videos/motion.mp4");
        // The folder must exist first, or FileOutputStream throws FileNotFoundException.
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        // Gives authority "media" a provider; this folder holds no pictures, so its video table
        // holds only the row inserted below.
        MediaStoreStub.register(video.getParentFile());
        ContentValues row = new ContentValues();
        // The row records the file's absolute path in the DATA column, the same path the screen
        // receives under videourl.
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        screen = Robolectric.buildActivity(PhotoMotion_VideoCreation.class,
                new Intent().putExtra("videourl", video.getAbsolutePath())).setup().get();
        // Inserted after setup; the delete test expects this single row to be gone once yes is
        // clicked.
        screen.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Reads and consumes the next started intent; throws NullPointerException if no activity was
     * started.
     */
    String nextScreen() {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playsAndShares() {
        ShadowVideoView player = shadowOf(screen.videoView);
        // The shadow reads nothing from the empty file, so the duration is set by hand and
        // onPrepared is fired directly: 65000 ms is 1 min 5 s, shown as 01:05, and also becomes
        // the seek bar's maximum.
        player.setDuration(65000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("01:05", screen.endTimeText.getText().toString());
        assertEquals(65000, screen.seekBar.getMax());
        // The first click starts playback and swaps the background to pause_click; the second
        // click pauses.
        screen.playButton.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(R.drawable.pause_click, shadowOf(screen.playButton.getBackground()).getCreatedFromResId());
        screen.playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        screen.shareButton.performClick();
        // The started activity is a chooser whose EXTRA_INTENT is the send intent; its stream is a
        // content URI under the app's FileProvider authority.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renviro.photomotion.provider", stream.getAuthority());

        // Home and back both start PhotoMotion_SaveActivity; nextScreen consumes each intent in
        // turn, so the second assertion sees only the back button's.
        screen.homeButton.performClick();
        assertEquals(PhotoMotion_SaveActivity.class.getName(), nextScreen());
        screen.backButton.performClick();
        assertEquals(PhotoMotion_SaveActivity.class.getName(), nextScreen());
    }

    @Test
    public void deleteAsksFirst() {
        // The first dialog is answered no: it closes, the file stays and no screen is started.
        screen.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_clear_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.deleteButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Yes deletes the file and its media row, shows the toast and moves on to the saved-work
        // screen.
        dialog.findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(video.exists());
        // With no selection the query counts every video row, and the single row inserted in open
        // must be gone.
        assertEquals(0, screen.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(ShadowToast.showedToast("Video Deleted Successfully!"));
        assertEquals(PhotoMotion_SaveActivity.class.getName(), nextScreen());
    }
}
