/*
 * Tests the editor's save to MP4 in Robolectric and checks the output with the host's ffmpeg and
 * ffprobe. Before each test, openEditor sets the CPU ABI, registers MediaStoreStub on the cache
 * folder and clears the static instances of three helpers. It then writes a 640x480 patterned
 * picture as AppState.croppedImage, opens the editor on it, and stores a left-half mask and one
 * arrow. save opens the dialog, sets the speed seek bar to 8000 and polls until the save task is
 * gone or cancelled. The tests then check either the video, its MediaStore row and the preview it
 * opens, or the error toast and the editor staying open.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_VideoPreviews;
import com.renviro.photomotion.PhotoMotion_Model.Point;
import com.renviro.photomotion.PhotoMotion_Utils.FunctionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppState;
import unnamed.BitmapFilters;
import unnamed.DatabaseHelper;
import unnamed.MotionPreviewRenderer;
import stubs.MediaStoreStub;

/** The save dialog, the save to MP4 and a failed save, run from the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveVideoTest {
    PhotoMotion_EditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Robolectric's device says armeabi-v7a but has no JNI; an x86 one has no ffmpeg asset here, so its load fails.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // The saved video's row is inserted through this registered store, and the MP4 test
        // queries it afterwards.
        MediaStoreStub.register(RuntimeEnvironment.getApplication().getCacheDir());
        // The statics outlive Robolectric's per-test application, so they are cleared to make the
        // editor build new ones in this test.
        DatabaseHelper.instance = null;
        FunctionController.instance = null;
        MotionPreviewRenderer.instance = null;
        // The pattern gives red as x mod 256, green as y mod 256, and blue switching between 0 and
        // 255 every 8 columns. Moving a textured picture changes its pixels, which the frame
        // comparison detects.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 480; y++)
                picture.setPixel(x, y, Color.rgb(x % 256, y % 256, (x / 8) % 2 * 255));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The editor is started with no intent and takes its picture from this static, so it must
        // be set before the build.
        AppState.croppedImage = Uri.fromFile(file);
        editor = Robolectric.buildActivity(PhotoMotion_EditorActivity.class).setup().get();
        // The left half moves (the mask) and an arrow there points 60 px right.
        Bitmap mask = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A default Paint fills opaque black, so mask pixels in columns 0 to 319 are non-zero and
        // the right half stays transparent.
        new Canvas(mask).drawRect(0, 0, 320, 480, new Paint());
        editor.project.mask = mask;
        editor.project.saveMask(editor.appDb);
        // setPosition sets the end, so the arrow runs from (200,300) to (275,300), inside the
        // masked half.
        Point arrow = new Point(200, 300, false);
        arrow.setPosition(275, 300);
        editor.project.addPoint(editor.appDb, arrow);
        // Runs the work posted while the mask and point were stored.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String label(int id) {
        // Reads a label from the save dialog, which must already have been created.
        return ((TextView) editor.saveDialog.findViewById(id)).getText().toString();
    }

    @Test
    public void saveDialogShowsLoopLengthAndOutputSize() {
        // Play is started first, and opening the save dialog must leave the controller not
        // working.
        editor.findViewById(R.id.img_play).performClick();
        editor.findViewById(R.id.img_save).performClick();
        idle();
        assertFalse(editor.functionController.isWorking());
        assertTrue(editor.saveDialog.isShowing());
        assertEquals("SAVE VIDEO", label(R.id.dialog_clear_txt_header));
        assertEquals("6 seconds", label(R.id.txt_speed));
        assertEquals("640x480", label(R.id.txt_resolution));
        int active = editor.getColor(R.color.ideal_txt_color_active);
        assertEquals(active, editor.idealText.getCurrentTextColor());

        // With speed 8000 the loop shows as 2 seconds. Resolution 0 gives 600x450, which keeps the
        // 4:3 shape of 640x480 and turns the ideal label inactive until tapped.
        editor.speedSeek.setProgress(8000);
        editor.resolutionSeek.setProgress(0);
        assertEquals("2 seconds", label(R.id.txt_speed));
        assertEquals("600x450", label(R.id.txt_resolution));
        assertNotEquals(active, editor.idealText.getCurrentTextColor());
        editor.idealText.performClick();
        assertEquals("640x480", label(R.id.txt_resolution));
        assertEquals(active, editor.idealText.getCurrentTextColor());
    }

    /**
     * Sets a 2-second loop and saves. The progress dialog must show right after the click. It then
     * polls every 20 ms for up to 60 s, idling the main looper so the task's updates and end are
     * delivered.
     */
    void save() throws Exception {
        editor.findViewById(R.id.img_save).performClick();
        idle();
        editor.speedSeek.setProgress(8000);
        editor.saveButton.performClick();
        assertTrue(editor.saveTask.progressDialog.isShowing());
        for (long end = System.currentTimeMillis() + 60000; editor.saveTask != null && !editor.saveTask.isCancelled() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
    }

    static byte[] run(String... command) throws Exception {
        // Reads all of stdout before waitFor so a large output can't fill the pipe and block the
        // process. stderr goes to the test's own output.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    /** Mean difference of the two 640x480 gray frames over the rectangle [x0, x1) x [y0, y1). */
    static double difference(byte[] frames, int x0, int x1, int y0, int y1) {
        // frames holds two 640x480 one-byte gray planes back to back, the second starting at
        // 640*480. For the rectangle 150..300 by 200..400, the sum is divided by 150*200 = 30,000
        // pixels.
        double sum = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                sum += Math.abs((frames[y * 640 + x] & 0xff) - (frames[640 * 480 + y * 640 + x] & 0xff));
        return sum / ((x1 - x0) * (y1 - y0));
    }

    @Test
    public void saveWritesTheMotionAsAnMp4() throws Exception {
        save();
        File video = new File(BitmapFilters.getFolder(editor.getString(R.string.videos_folder)), editor.project.name + ".mp4");
        // 60 frames for the 2-second loop, 30 per second, kept at the picture's own 640x480.
        assertEquals("codec_name=h264\nwidth=640\nheight=480\nnb_read_frames=60\n", new String(run("ffprobe", "-v", "error",
                "-count_frames", "-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "default=nw=1",
                video.getPath())));
        // Frames 0 and 15 (a quarter loop apart): the part under the mask moves, the rest stays still.
        byte[] frames = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "select='eq(n,0)+eq(n,15)'",
                "-vsync", "0", "-f", "rawvideo", "-pix_fmt", "gray", "-");
        // Exactly two gray frames, so the second plane starts where difference expects it.
        assertEquals(2 * 640 * 480, frames.length);
        // This box, around the arrow at y = 300, lies inside the moving left half.
        assertTrue(difference(frames, 150, 300, 200, 400) > 5);
        // Columns 340 to 639 lie right of the mask's edge at 320, with a 20-pixel margin, and must
        // stay nearly still.
        assertTrue(difference(frames, 340, 640, 0, 480) < 2);

        Cursor row = editor.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        // The stored path is the absolute one, while the preview gets the path as built.
        assertEquals(video.getAbsolutePath(), row.getString(0));
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoMotion_VideoPreviews.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("videourl"));
        assertTrue(editor.isFinishing());
        // Both after success and after failure, the editor ends with the sensor orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, editor.getRequestedOrientation());
        // The first broadcast carries the new video's file URI.
        assertEquals(Uri.fromFile(video), shadowOf(editor.getApplication()).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void failedSaveShowsItsError() throws Exception {
        // A file where the videos folder should be: the encoder can't create the video.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), editor.getString(R.string.videos_folder));
        // Creates only the parent, and the next step puts an empty file at the folder's own path.
        folder.getParentFile().mkdirs();
        new FileOutputStream(folder).close();
        save();
        // Waits until two toasts have been shown, the error being checked below.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        // "(Not a directory)" is the message a FileOutputStream gives on this system when a parent
        // in the path is a file.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(new File(folder, editor.project.name + ".mp4").getPath() + " (Not a directory)"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, editor.getRequestedOrientation());
        // After a failed save no preview is started and the editor stays open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }
}
