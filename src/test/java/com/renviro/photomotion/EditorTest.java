/*
 * Robolectric tests that drive the motion editor through its real views. Each one starts from a
 * freshly written gradient picture, taps tool buttons, and injects touches mapped through the zoom
 * view's image matrix. It then checks the points and mask the editor stored in its database, and
 * the preview renderer's state. Static instances are reset before each launch so each test builds
 * them anew. The main looper only runs posted work when idle is called.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;
import com.renviro.photomotion.PhotoMotion_Model.Point;
import com.renviro.photomotion.PhotoMotion_Model.Project;
import com.renviro.photomotion.PhotoMotion_Utils.FunctionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import unnamed.AppState;
import unnamed.BitmapFilters;
import unnamed.DatabaseHelper;
import unnamed.MotionPreviewRenderer;

/** The motion editor's jobs, on a 1000x750 picture (the editor works on it at 800x600, scale 1.25). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    ActivityController<PhotoMotion_EditorActivity> controller;
    PhotoMotion_EditorActivity editor;
    Bitmap picture = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);

    @Before
    public void open() throws Exception {
        DatabaseHelper.instance = null;
        FunctionController.instance = null;
        MotionPreviewRenderer.instance = null;
        int[] pixels = new int[1000 * 750];
        // Red is the column mod 256, green is the row mod 256, and blue flips between 0 and 255
        // every 8 columns, so nearby pixels differ. For example, index 1009 is column 9, row 1,
        // giving rgb(9, 1, 255).
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = Color.rgb(i % 1000 % 256, i / 1000 % 256, i % 1000 / 8 % 2 * 255);
        picture.setPixels(pixels, 0, 1000, 0, 0, 1000, 750);
        // Set before the activity is built, so the editor opens this picture.
        AppState.croppedImage = write(picture, "picture.png");
        controller = Robolectric.buildActivity(PhotoMotion_EditorActivity.class).setup();
        editor = controller.get();
        // Lets posted loading work run before any test body begins.
        idle(0);
    }

    Uri write(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A null bitmap leaves an empty file, which the load-failure check relies on.
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * what is already due.
     */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        idle(0);
    }

    /** A touch at a point of the 800x600 picture, through the view's image matrix. */
    void touch(int action, float x, float y) {
        // x and y are in the 800x600 working picture. Mapping them through the current image
        // matrix gives view coordinates, so touches land on the same picture spot at any zoom or
        // pan.
        float[] p = {x, y};
        editor.zoomView.getImageMatrix().mapPoints(p);
        editor.zoomView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    void drag(float x1, float y1, float x2, float y2) {
        drag(x1, y1, x2, y2, 20);
    }

    void drag(float x1, float y1, float x2, float y2, int steps) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++)
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * Acts like a user dragging the bar. setProgress reports the change with fromUser false, so
     * the listener is also called with true. With release false, the bar is left mid-drag with no
     * stop event.
     */
    void userSets(int seekBarId, int progress, boolean release) {
        SeekBar bar = editor.findViewById(seekBarId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        if (release)
            listener.onStopTrackingTouch(bar);
    }

    List<Point> stored() {
        // A fresh Project with the same id reloads from the database, so assertions see what was
        // persisted, not the editor's in-memory list.
        Project reloaded = new Project(editor.project.id, "", null, null, 0, 0);
        reloaded.loadPoints(DatabaseHelper.instance);
        return reloaded.points;
    }

    @Test
    public void opensThePictureAsANewProject() throws Exception {
        assertTrue(editor.hasProject);
        // 1000 px full width over the 800 px working width gives a scale of 1.25.
        assertEquals(1000, editor.project.getWidth());
        assertEquals(1.25f, editor.project.scale, 0);
        Cursor c = DatabaseHelper.instance.getReadableDatabase().rawQuery("SELECT resolucao FROM tb_projeto WHERE id=?",
                new String[]{String.valueOf(editor.project.id)});
        assertTrue(c.moveToFirst());
        assertEquals(1000, c.getInt(0));
        // The preferences record the newest project's id under idUltimoProjeto.
        assertEquals(editor.project.id, editor.getSharedPreferences(editor.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getLong("idUltimoProjeto", -1));
        Bitmap shown = ((BitmapDrawable) editor.zoomView.getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());

        // Sharing the same picture into a second editor creates another project with the next id.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, AppState.croppedImage);
        PhotoMotion_EditorActivity shared = Robolectric.buildActivity(PhotoMotion_EditorActivity.class, share).setup().get();
        assertEquals(editor.project.id + 1, shared.project.id);
        assertEquals(1000, shared.project.getWidth());

        // An empty file cannot be decoded, so loading it must show the failure toast.
        editor.loadImage(write(null, "empty.png"));
        assertEquals(editor.getString(R.string.load_image_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motionDrawsOneArrowFromPressToRelease() {
        click(R.id.ll_motion);
        // Stored points are at full size, times 1.25: a start x of 200 becomes 250, and the end
        // (260, 220) becomes (325, 275).
        drag(200, 200, 260, 220);
        List<Point> points = stored();
        assertEquals(1, points.size());
        Point p = points.get(0);
        assertEquals(250, p.x, 0.5);
        assertEquals(325, p.endX, 0.5);
        assertEquals(275, p.endY, 0.5);
        assertEquals(1, editor.motionPreview.renderer.points.size());
        assertEquals(4, editor.motionPreview.renderer.cells.size());

        // A second drag from the same start adds no new point, in storage or in the renderer.
        drag(200, 200, 300, 300);
        assertEquals(1, stored().size());
        assertEquals(1, editor.motionPreview.renderer.points.size());
    }

    @Test
    public void sequenceLaysArrowsAsLongAsTheLengthBar() {
        click(R.id.ll_sequence);
        userSets(R.id.seekMaskEraser, 37, false);
        assertEquals(61, FunctionController.instance.eraseSize);
        assertEquals(View.VISIBLE, editor.mainImage.getVisibility());
        assertEquals(50, ((BitmapDrawable) editor.mainImage.getDrawable()).getBitmap().getHeight());

        // 150 steps of 2 px cover 300 px.
        drag(100, 300, 400, 300, 150);
        List<Point> points = stored();
        assertEquals(5, points.size());
        // Only the first four arrows are checked at the full 62 working pixels, stored as 62 *
        // 1.25 = 77.5; the fifth may be shorter.
        for (int i = 0; i < 4; i++)
            assertEquals(62 * 1.25f, points.get(i).endX - points.get(i).x, 0.1);
    }

    @Test
    public void maskAndErasePaintTheOverlayAndSaveTheMask() throws Exception {
        click(R.id.ll_mask);
        userSets(R.id.seekMaskEraser, 47, false);
        assertEquals(50, FunctionController.instance.radius);
        assertEquals(View.VISIBLE, editor.mainImage.getVisibility());
        // The touch is held across idle(100) so that work posted on press runs before the release.
        touch(MotionEvent.ACTION_DOWN, 780, 20);
        assertEquals(View.VISIBLE, editor.motionView.getVisibility());
        idle(100);
        assertEquals(0, editor.motionView.getLeft());
        touch(MotionEvent.ACTION_UP, 780, 20);
        drag(300, 300, 400, 300);
        Bitmap overlay = FunctionController.getOverlayBitmap();
        // With a radius of 50 and a stroke from x 300 to 400 at y 300, (440, 300) is 40 px past
        // the end and is painted. (300, 360) is 60 px below the start and stays clear.
        assertEquals(Color.RED, overlay.getPixel(440, 300));
        assertEquals(0, overlay.getPixel(300, 360));

        click(R.id.ll_erase);
        userSets(R.id.seekMaskEraser, 17, true);
        // A 1 px drag erases a circle at x 350, in the middle of the painted stroke.
        drag(350, 300, 350, 301);
        assertEquals(0, Color.alpha(FunctionController.getOverlayBitmap().getPixel(350, 300)));
        // The project mask is kept at full size, while the overlay stays at working size.
        assertEquals(1000, editor.project.mask.getWidth());
        Bitmap mask = null;
        // Polls for at most 10 s until a stored mask shows the erased spot cleared.
        for (long end = System.currentTimeMillis() + 10000; (mask == null || Color.alpha(mask.getPixel(437, 375)) != 0) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // the mask is saved off the main thread
            mask = storedMask();
        }
        // In full-size coordinates, 550 = 440 * 1.25, 375 = 300 * 1.25, and 437 is about 350 *
        // 1.25 = 437.5, the erased centre.
        assertEquals(Color.RED, mask.getPixel(550, 375));
        assertEquals(0, Color.alpha(mask.getPixel(437, 375)));
        // One more erase after the stroke's hands back the part of the mask that it removes.
        assertEquals(Color.RED, FunctionController.instance.eraseCircle(440, 300, 1).getPixel(440, 300));
    }

    /**
     * Returns the project's stored mascara blob decoded, or null until a mask has been saved.
     */
    Bitmap storedMask() {
        Cursor c = DatabaseHelper.instance.getReadableDatabase().rawQuery("SELECT mascara FROM tb_projeto WHERE id=?",
                new String[]{String.valueOf(editor.project.id)});
        c.moveToFirst();
        byte[] bytes = c.getBlob(0);
        c.close();
        return bytes == null ? null : BitmapFilters.decodeBytes(bytes);
    }

    @Test
    public void deleteRemovesThePointsInTheRectangleOrNearATap() {
        click(R.id.ll_motion);
        // Three short arrows, starting at (100, 100), (500, 400) and (600, 100).
        drag(100, 100, 120, 100);
        drag(500, 400, 520, 400);
        drag(600, 100, 620, 100);
        click(R.id.ll_delete);
        View fab = editor.findViewById(R.id.fab_delete);
        // This rectangle encloses only the first arrow; once something is selected, the delete
        // button appears.
        drag(80, 80, 150, 150);
        assertEquals(View.VISIBLE, fab.getVisibility());
        click(R.id.fab_delete);
        assertEquals(2, stored().size());
        // A tap a few pixels from the second arrow's start selects it.
        touch(MotionEvent.ACTION_DOWN, 505, 395);
        touch(MotionEvent.ACTION_UP, 505, 395);
        assertEquals(View.VISIBLE, fab.getVisibility());
        click(R.id.fab_delete);
        // The arrow left starts at 600 * 1.25 = 750.
        assertEquals(750, stored().get(0).x, 0.5);
        assertEquals(1, stored().size());
        assertEquals(1, editor.motionPreview.renderer.points.size());
        assertEquals(4, editor.motionPreview.renderer.cells.size());
    }

    long time;

    /**
     * Builds one event from x,y pairs in view coordinates, which are not mapped, with pointer ids
     * 0..n-1. time advances 20 ms per event so event times keep increasing.
     */
    void fingers(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        editor.zoomView.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void zoomPinchesAndPansWhileTouchesStillMapToThePicture() {
        click(R.id.ll_zoom);
        // spot is the picture centre in view coordinates; both fingers share its y, so the pinch
        // is horizontal.
        float[] spot = {400, 300};
        editor.zoomView.getImageMatrix().mapPoints(spot);
        fingers(MotionEvent.ACTION_DOWN, 60, spot[1]);
        // The second finger's pointer index 1 is shifted into the action bits.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, spot[1], 260, spot[1]);
        // The fingers spread symmetrically about x 160, from 200 px apart (60 and 260) to 300 px
        // apart (10 and 310).
        for (int d = 100; d <= 150; d += 10)
            fingers(MotionEvent.ACTION_MOVE, 160 - d, spot[1], 160 + d, spot[1]);
        fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, spot[1], 310, spot[1]);
        float zoom = editor.zoomView.getZoomScale();
        assertTrue(zoom > 1.2f);
        float[] before = {400, 300}, after = {400, 300};
        editor.zoomView.getImageMatrix().mapPoints(before);
        // After the second finger lifts, finger 0 stays down at 10. Moving it to 40 must pan the
        // picture 30 px right.
        fingers(MotionEvent.ACTION_MOVE, 10, spot[1]);
        fingers(MotionEvent.ACTION_MOVE, 40, spot[1]);
        fingers(MotionEvent.ACTION_UP, 40, spot[1]);
        editor.zoomView.getImageMatrix().mapPoints(after);
        assertEquals(before[0] + 30, after[0], 0.01);

        click(R.id.ll_motion);
        // Switching tools keeps the zoom.
        assertEquals(zoom, editor.zoomView.getZoomScale(), 0);
        // The same drag as in the motion test stores the same points while zoomed, because touch
        // maps through the current matrix.
        drag(200, 200, 260, 220);
        assertEquals(250, stored().get(0).x, 0.5);
        assertEquals(325, stored().get(0).endX, 0.5);
    }

    @Test
    public void playLoopsTheMotionInsideTheMaskAndTheSpeedBarSetsItsLength() {
        // Without a mask, play only shows the toast, and a second tap still does not start it.
        click(R.id.img_play);
        assertEquals("Please select area first!", ShadowToast.getTextOfLatestToast());
        click(R.id.img_play);
        assertFalse(editor.functionController.isWorking());

        click(R.id.ll_mask);
        userSets(R.id.seekMaskEraser, 97, true);
        // A mask stroke over x 350 to 450 at y 300, then an arrow inside it.
        drag(350, 300, 450, 300);
        click(R.id.ll_motion);
        drag(420, 300, 480, 300);
        click(R.id.img_play);
        assertTrue(editor.functionController.isWorking());
        idle(1000);
        // Copied so the comparison uses this frame's pixels, not a bitmap that later frames may
        // draw into.
        Bitmap first = ((BitmapDrawable) editor.zoomView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        idle(1500);
        Bitmap second = ((BitmapDrawable) editor.zoomView.getDrawable()).getBitmap();
        Bitmap still = editor.motionPreview.sourceBitmap;
        int changed = 0;
        // Pixels along the arrow must change between frames 1.5 s apart.
        for (int x = 400; x < 500; x++)
            changed += first.getPixel(x, 300) != second.getPixel(x, 300) ? 1 : 0;
        assertTrue(changed > 20);
        // Row 100, far from the mask, must match the still picture in both frames, checked every
        // 7th pixel.
        for (int x = 0; x < 800; x += 7) {
            assertEquals(still.getPixel(x, 100), first.getPixel(x, 100));
            assertEquals(still.getPixel(x, 100), second.getPixel(x, 100));
        }

        // While the speed bar is held, the bubble image shows; releasing stores the length in the
        // preview and in tb_projeto.tempo.
        userSets(R.id.seekPreviewSpeed, 4000, false);
        ImageView bubble = editor.findViewById(R.id.img_detail_top);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertNotNull(bubble.getDrawable());
        userSets(R.id.seekPreviewSpeed, 4000, true);
        assertEquals(6000, editor.motionPreview.duration);
        Cursor c = DatabaseHelper.instance.getReadableDatabase().rawQuery("SELECT tempo FROM tb_projeto WHERE id=?",
                new String[]{String.valueOf(editor.project.id)});
        assertTrue(c.moveToFirst());
        assertEquals(6000, c.getInt(0));

        // Tapping play again stops the loop and brings the toolbar back, and the sequence tool
        // still lays arrows afterwards.
        click(R.id.img_play);
        assertFalse(editor.functionController.isWorking());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_toolbar).getVisibility());
        click(R.id.ll_sequence);
        assertEquals(View.VISIBLE, editor.toolbarLayout.getVisibility());
        drag(100, 500, 300, 500);
        assertTrue(stored().size() > 2);
    }

    @Test
    public void recreationShowsThePointsStoredAfterTheSaveDialog() {
        click(R.id.ll_motion);
        drag(100, 100, 120, 100);
        // The save dialog is dismissed with back, then a second arrow is added; after recreation
        // both must reload from the database.
        click(R.id.img_save);
        editor.saveDialog.onBackPressed();
        drag(500, 400, 520, 400);
        editor = controller.recreate().get();
        idle(0);
        assertEquals(2, stored().size());
        assertEquals(2, editor.motionPreview.renderer.points.size());
        // The renderer holds working-size points: the stored full-size x divided by the 1.25
        // scale.
        assertEquals(stored().get(1).x / editor.project.scale, editor.motionPreview.renderer.points.get(1).x, 0.01);
    }

    @Test
    public void backClosesTheEditor() {
        click(R.id.iv_back);
        assertTrue(editor.isFinishing());
    }
}
