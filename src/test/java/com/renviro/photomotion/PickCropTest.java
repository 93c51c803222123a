/*
 * Tests the picture flow in Robolectric. Each test writes pictures into a temporary folder,
 * registers MediaStoreStub on that folder, and follows the start or home screen's buttons through
 * the album list, the picture grid and the crop screen to the editor. Robolectric only records
 * started screens, so next builds each one from its caller's recorded intent and checks the class
 * and request code. back then passes a finished screen's result to its caller, and pick chains
 * these for the two gallery screens. idleUntil polls the main looper because the lists fill in
 * through loader threads. Other tests cover refused permissions, an undecodable picture, album
 * covers and an empty bucket.
 */
package com.renviro.photomotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_ImageList;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_ImageSelect;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SaveActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.MediaStoreStub;
import unnamed.AppState;

/** Pick a picture in the in-app gallery, crop it, open it in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickCropTest {
    /**
     * A fresh root folder for each test, removed afterwards, so pictures from one test never show
     * up in another's albums.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The refused-permission test answers with one result per entry, in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Writes a blank w×h PNG with all pixels transparent, creating the folder first. The crop test
     * relies on its 400x300 size.
     */
    static File picture(File folder, String name, int w, int h) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and advances the main looper 20 ms each round for up to 10 s.
        // Advancing the clock matters because frames are paused. The last assert fails the test if
        // the condition never became true.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen the caller started for requestCode. */
    static <T extends Activity> T next(Activity caller, Class<T> type, int requestCode) {
        // Takes the oldest recorded start for a result, so calls must follow the order in which
        // screens were started.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Built from the recorded intent so the new screen sees the same extras its caller set.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands a finished screen's result back to its caller. */
    static void back(Activity child, Activity caller) {
        assertTrue(child.isFinishing());
        // Passes the child's result code and data to the caller's onActivityResult. Robolectric
        // finds the request code by matching the child's starting intent.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void tap(RecyclerView list, int position) {
        // Forces measure and layout in a 1000-pixel box so view holders exist for the first
        // positions. Without this, findViewHolderForAdapterPosition would return null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** From a screen whose gallery button was tapped: album "Camera", its first picture, back to the screen. */
    static void pick(Activity screen) throws Exception {
        // The album list is started with request code 200, and the picture grid below with 2000.
        PhotoMotion_ImageList albums = next(screen, PhotoMotion_ImageList.class, 200);
        // The adapter is set once the albums have loaded, so its presence signals the list is
        // ready to tap.
        idleUntil(() -> albums.adapter != null);
        tap(albums.recyclerView, 0);
        PhotoMotion_ImageSelect pictures = next(albums, PhotoMotion_ImageSelect.class, 2000);
        idleUntil(() -> pictures.adapter != null);
        tap(pictures.recyclerView, 0);
        // Results travel innermost first: the grid's choice goes to the album list, which must
        // then be finishing for its own result to reach the screen.
        back(pictures, albums);
        back(albums, screen);
    }

    @Before
    public void pauseFrames() {
        // The start button bounces forever: frames then run only as the clock is advanced (idleFor).
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void startPicksCropsAndOpensTheEditor() throws Exception {
        picture(new File(tmp.getRoot(), "Camera"), "photo.png", 400, 300);
        MediaStoreStub.register(tmp.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PhotoMotion_StartsActivity start = Robolectric.buildActivity(PhotoMotion_StartsActivity.class).setup().get();
        // The bounce animation is attached at setup even though no frame has run.
        assertNotNull(start.startButton.getAnimation());

        start.workButton.performClick();
        Intent work = shadowOf(start).getNextStartedActivity();
        assertEquals(PhotoMotion_SaveActivity.class.getName(), work.getComponent().getClassName());
        // The start screen's work tile marks the saved-work screen as opened from the start.
        assertTrue(work.getBooleanExtra("is_from_start", false));

        start.startButton.performClick();
        pick(start);
        // The crop screen is started with request code 203, after the gallery's result comes back.
        CropImageActivity crop = next(start, CropImageActivity.class, 203);
        // Drag the bottom-right corner to the middle of the picture.
        crop.cropView.layout(0, 0, 400, 300);
        // The view has the picture's 400x300 size, and the touch lands at its centre.
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0));
        ((android.view.ViewGroup) crop.cropView.getParent()).getChildAt(1).performClick();
        back(crop, start);

        // The result comes back to the start screen, which reports it in a toast and goes on to
        // the editor.
        assertEquals("Cropping successful, Sample: 1", ShadowToast.getTextOfLatestToast());
        // AppState.croppedImage points at the crop's output. The 400x300 picture has become
        // 200x150.
        Bitmap cropped = BitmapFactory.decodeStream(start.getContentResolver().openInputStream(AppState.croppedImage));
        assertEquals(200, cropped.getWidth());
        assertEquals(150, cropped.getHeight());
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(PhotoMotion_EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Running setup is enough: the editor loads the cropped picture into
        // AppState.currentProject.
        Robolectric.buildActivity(PhotoMotion_EditorActivity.class, editor).setup();
        assertEquals(200, AppState.currentProject.bitmap.getWidth());
    }

    @Test
    public void refusedPermissionShowsTheReminderAndOpensNothing() {
        // Denied before the screen is built, so the start button has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        PhotoMotion_StartsActivity start = Robolectric.buildActivity(PhotoMotion_StartsActivity.class).setup().get();
        start.startButton.performClick();
        // The system's permission screen answers: all refused.
        Intent ask = shadowOf(start).getNextStartedActivity();
        // Robolectric records the permission request as a started intent, and the answer is fed
        // back as its result. -1 is PackageManager.PERMISSION_DENIED, one for each of the three
        // names.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        shadowOf(start).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1, -1}));
        assertEquals("Live Photo Motion need Camera & Storage permission press allow to work properly.", ShadowToast.getTextOfLatestToast());
        // After the refusal, only the reminder toast appears and no gallery screen is started.
        assertNull(shadowOf(start).getNextStartedActivity());

        start.onBackPressed();
        // Back from the start screen opens the home screen.
        assertEquals(PhotoMotion_StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeGalleryReportsAFailedCrop() throws Exception {
        File camera = new File(tmp.getRoot(), "Camera");
        camera.mkdirs();
        // Text under a .png name: the gallery still offers it as the album's first picture, but
        // decoding it fails in the crop.
        Files.write(new File(camera, "broken.png").toPath(), "not a picture".getBytes());
        MediaStoreStub.register(tmp.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PhotoMotion_StartActivity home = Robolectric.buildActivity(PhotoMotion_StartActivity.class).setup().get();
        home.galleryButton.performClick();
        pick(home);
        // The crop screen is built and its result handed back at once with no touch. The decode
        // error reaches the home screen's toast.
        back(next(home, CropImageActivity.class, 203), home);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io.IOException: Failed to decode image"));
        // The crop screen is the last one opened: no editor.
        assertEquals(CropImageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onBackPressed();
        // Back from the home screen opens the start screen.
        assertEquals(PhotoMotion_StartsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumsShowTheNewestExistingPictureOfEachBucket() throws Exception {
        File old = picture(new File(tmp.getRoot(), "Camera"), "old.png", 10, 10);
        File gone = picture(new File(tmp.getRoot(), "Camera"), "new.png", 10, 10);
        File shot = picture(new File(tmp.getRoot(), "Screens"), "shot.png", 10, 10);
        File lost = picture(new File(tmp.getRoot(), "Lost"), "lost.png", 10, 10);
        // t grows by 10,000 before each use, so the four files get times 1,000,010,000 to
        // 1,000,040,000 ms, with lost.png newest.
        long t = 1_000_000_000L;
        for (File f : new File[]{old, gone, shot, lost}) {
            f.setLastModified(t += 10_000);
        }
        // Registered while all four files exist. The two deleted next stay as rows whose file is
        // gone.
        MediaStoreStub store = MediaStoreStub.register(tmp.getRoot());
        gone.delete();
        lost.delete();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PhotoMotion_ImageList albums = Robolectric.buildActivity(PhotoMotion_ImageList.class).setup().get();
        idleUntil(() -> albums.adapter != null);
        // Lost drops out because its only file is gone. Screens (shot.png at ...030,000) sorts
        // before Camera, whose newest remaining file is old.png at ...010,000, because new.png was
        // deleted.
        assertEquals(2, albums.imageAlbums.size());
        assertEquals("Screens", albums.imageAlbums.get(0).name);
        assertEquals(shot.getPath(), albums.imageAlbums.get(0).coverPath);
        assertEquals("Camera", albums.imageAlbums.get(1).name);
        assertEquals(old.getPath(), albums.imageAlbums.get(1).coverPath);

        // The album's rows whose file is gone are left out.
        tap(albums.recyclerView, 1);
        PhotoMotion_ImageSelect pictures = next(albums, PhotoMotion_ImageSelect.class, 2000);
        idleUntil(() -> pictures.adapter != null);
        assertEquals(1, pictures.images.size());
        assertEquals(old.getPath(), pictures.images.get(0).path);

        // A media change reloads both lists; the loaders' rows reach them on the main thread only.
        File more = new File(tmp.getRoot(), "more/Camera");
        picture(more, "more.png", 10, 10);
        // Adds the new file to the registered store before the observers are notified.
        store.scan(more);
        albums.contentObserver.onChange(false, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Waits for the loader thread. The unchanged counts right after show the thread does not
        // change the lists itself.
        albums.loaderThread.join();
        assertEquals(2, albums.imageAlbums.size());
        pictures.mediaObserver.onChange(false);
        pictures.loaderThread.join();
        assertEquals(1, pictures.images.size());
        // Idling the main looper delivers the loaders' rows to both lists.
        idleUntil(() -> albums.imageAlbums.size() == 3 && pictures.images.size() == 2);
    }

    @Test
    public void aBucketWithoutRowsShowsAnEmptyGrid() throws Exception {
        MediaStoreStub.register(tmp.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Opened directly with a bucket name that no picture has.
        PhotoMotion_ImageSelect pictures = Robolectric.buildActivity(PhotoMotion_ImageSelect.class,
                new Intent().putExtra("name", "Empty")).setup().get();
        idleUntil(() -> pictures.adapter != null);
        assertEquals(0, pictures.adapter.getItemCount());
        // An empty bucket still shows the grid, with no items, and keeps the error view hidden.
        assertEquals(View.INVISIBLE, pictures.errorView.getVisibility());
        assertEquals(View.VISIBLE, pictures.recyclerView.getVisibility());
    }
}
