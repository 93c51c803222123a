/*
 * Tests the screens that show a saved GIF, running them in Robolectric with native graphics.
 * Before each test, openSavedWork grants the permissions and opens the start screen. It then has
 * the host's ffmpeg write a real 5-frame GIF into the start screen's saved folder, inserts a
 * MediaStore row for it, and opens the saved-work screen from the start screen's work tile. That
 * screen is kept in savedWork so the preview tests can check it gets finished. open starts a
 * screen with the GIF's path as its only extra, assertShowsTheGif waits for the decoded animation,
 * and shared unwraps what a share button started.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_GIFCreation;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_GIFPreviewActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SaveActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartsActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_VideoPreviews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.Map;

import stubs.MediaStoreStub;
import unnamed.CreationsFragment;
import java.time.Duration;

/** The saved GIF's screen and the GIF preview, on a 5-frame GIF made by the host's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifScreensTest {
    /**
     * Set in setup to motion.gif in the start screen's saved folder. The delete test checks that
     * the file itself disappears from disk.
     */
    File gif;
    /**
     * The saved-work screen built from the start screen's work tile. The preview tests assert that
     * leaving the preview finishes it.
     */
    PhotoMotion_SaveActivity savedWork;

    @Before
    public void openSavedWork() throws Exception {
        // FileProvider keeps the first test's (temporary) storage root in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Granted before any screen is built, so the start screen's buttons act at once instead of
        // going through the permission request that PickCropTest covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true); // the start button bounces forever: stop it
        PhotoMotion_StartsActivity start = Robolectric.buildActivity(PhotoMotion_StartsActivity.class).setup().get();
        start.startButton.clearAnimation();
        // Frames are resumed only after the animation is cleared, so the animation never gets a
        // frame to run.
        ShadowChoreographer.setPaused(false);
        // Advances the main looper 50 ms so work posted during setup runs now rather than inside a
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The file name is also the last segment of the URI expected in SHARED.
        gif = new File(PhotoMotion_StartActivity.savedFolder, "motion.gif");
        // The lavfi test source at 5 frames per second for 1 second gives 5 frames, the count
        // assertShowsTheGif expects. The .gif extension selects the output format, and inheritIO
        // sends ffmpeg's errors to the test output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=80x60:rate=5",
                "-t", "1", gif.getPath()).inheritIO().start();
        // A non-zero exit fails setup here rather than later as a missing drawable. If ffmpeg is
        // not on PATH, start throws instead.
        assertEquals(0, ffmpeg.waitFor());
        // Registered on the GIF's folder before the row is inserted. The delete test then expects
        // exactly one creation item from this setup.
        MediaStoreStub.register(gif.getParentFile());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, gif.getPath());
        start.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // The work tile only records a start intent. Building that intent into a real activity
        // lets the tests see when the saved-work screen finishes.
        start.findViewById(R.id.iv_work).performClick();
        savedWork = Robolectric.buildActivity(PhotoMotion_SaveActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    <T extends Activity> T open(Class<T> screen) {
        // setup runs the screen through create, start and resume, with the gif_path extra as its
        // only input.
        return Robolectric.buildActivity(screen, new Intent().putExtra("gif_path", gif.getPath())).setup().get();
    }

    /**
     * The drawable arrives asynchronously, so this polls every 20 ms for up to 10 s, idling the
     * main looper so the decoded result is delivered. If time runs out, the cast below fails the
     * test.
     */
    static void assertShowsTheGif(ImageView view) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !(view.getDrawable() instanceof GifDrawable) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 5 frames: the 1-second, 5 fps clip written in setup.
        assertEquals(5, ((GifDrawable) view.getDrawable()).getFrameCount());
    }

    /**
     * The send action, a space, then the content URI of the shared GIF. The URI has the provider
     * authority, the external root and the folder names with their spaces percent-encoded as %20.
     */
    static final String SHARED = Intent.ACTION_SEND + " content://com.renviro.photomotion.provider/external/Live%20Photo%20Motion/My%20Videos/motion.gif";

    /**
     * The share button starts a wrapping intent whose EXTRA_INTENT holds the send intent. This
     * unwraps it and formats action and stream like SHARED. It consumes the next started activity,
     * so call it once per share.
     */
    static String shared(Activity screen) {
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getAction() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void gifScreenShowsSharesAndCloses() throws Exception {
        PhotoMotion_GIFCreation screen = open(PhotoMotion_GIFCreation.class);
        assertShowsTheGif(screen.findViewById(R.id.img_gif));
        screen.shareButton.performClick();
        assertEquals(SHARED, shared(screen));
        screen.homeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gifScreenDeletesAfterAsking() {
        // Setup inserted one row, so the creations list starts with exactly one item and must end
        // empty.
        assertEquals(1, CreationsFragment.creationItems.size());
        PhotoMotion_GIFCreation screen = open(PhotoMotion_GIFCreation.class);
        screen.deleteButton.performClick();
        // Answering no must leave both the file and the screen in place before the second attempt.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_btn_no).performClick();
        assertTrue(gif.exists());
        assertFalse(screen.isFinishing());

        screen.deleteButton.performClick();
        // Kept in a variable so its showing state can be checked after the yes tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(gif.exists());
        assertEquals(0, screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(CreationsFragment.creationItems.isEmpty());
        // emptyView is static on CreationsFragment, so deleting from this screen must also update
        // the list's empty state.
        assertEquals(View.VISIBLE, CreationsFragment.emptyView.getVisibility());
        assertTrue(ShadowToast.showedToast("GIF Deleted Successfully!"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gifPreviewBackClosesTheFlowAndOpensHome() throws Exception {
        // Built first so the test can check that leaving the GIF preview also finishes the video
        // preview and setup's saved-work screen.
        PhotoMotion_VideoPreviews video = Robolectric.buildActivity(PhotoMotion_VideoPreviews.class).setup().get();
        PhotoMotion_GIFPreviewActivity preview = open(PhotoMotion_GIFPreviewActivity.class);
        assertShowsTheGif(preview.findViewById(R.id.img_gif));
        preview.shareButton.performClick();
        assertEquals(SHARED, shared(preview));
        preview.backButton.performClick();
        // Back leads home to the start activity, not to the screen below it.
        assertEquals(PhotoMotion_StartActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing() && video.isFinishing() && savedWork.isFinishing());
    }

    @Test
    public void gifPreviewWorkOpensSavedWork() {
        PhotoMotion_GIFPreviewActivity preview = open(PhotoMotion_GIFPreviewActivity.class);
        preview.workButton.performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoMotion_SaveActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so an absent extra fails this check just as a true one
        // would. The start screen's tile sends true, as PickCropTest shows.
        assertFalse(next.getBooleanExtra("is_from_start", true));
        assertTrue(preview.isFinishing() && savedWork.isFinishing());
    }
}
