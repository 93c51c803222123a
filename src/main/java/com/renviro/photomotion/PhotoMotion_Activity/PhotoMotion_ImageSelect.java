/*
 * Shows the images of one gallery bucket as a three-column grid and returns the tapped image's
 * file to the caller as a file URI result. Loading is driven by messages to a main-thread handler:
 * a load request starts an ImageLoader thread, which queries the media store, keeps rows whose
 * files exist with the newest first, and posts the rows back to the main thread. There they
 * replace the contents of `images` and a finish message creates the adapter or refreshes it. The
 * handler and the media observer exist only between onStart and onStop. onStop stops the loader
 * before dropping both, so results arriving after that are discarded.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.photomotion.PhotoMotion_Utils.Image;
import com.renviro.photomotion.PhotoMotion_Views.AppTextView;
import com.renviro.photomotion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActivityUtils;
import unnamed.ImageClickListener;
import unnamed.PermissionActivity;
import unnamed.PermissionCallback;

/**
 * A Image Select of Gallery in Photo Motion.
 */
@SuppressWarnings({"WeakerAccess"})
public class PhotoMotion_ImageSelect extends PermissionActivity implements OnClickListener, PermissionCallback, ImageClickListener {

    // Set to the most recently created instance in onCreate; nothing in this class clears it.
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;

    public ProgressBar progressBar;
    public TextView errorView;
    public RecyclerView recyclerView;

    /**
     * The bucket name for the current image set.
     **/
    public String bucketName;
    public AppTextView titleView;
    public ImageView backButton;

    // Filled on the main thread with the loader's rows and handed to the adapter on the first
    // finished load. It is null until then and again after onDestroy.
    public ArrayList<Image> images;

    // Built in onStart on the handler, so onChange runs on the main thread; it is null after
    // onStop.
    public ContentObserver mediaObserver;
    // Created once on the first finished load with the `images` list itself; later loads refill
    // that same list, so a notifyDataSetChanged is enough.
    public  com.renviro.photomotion.PhotoMotion_Adapter.PhotoMotion_ImageSelect adapter;
    // columns read for every image of the bucket.
    public final String[] projection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
    };

    // Non-null only between onStart and onStop; sendMessage silently drops anything sent outside
    // that window.
    public Handler handler;
    // The newest loader started; a loader whose result arrives after a newer one has replaced it
    // sees a mismatch here and posts nothing.
    public Thread loaderThread;

    /**
     * A quick convenience method for sending a message with a given "what" value.
     *
     * @param what The value.
     */
    public void sendWhat(final int what) {
        sendMessage(what, 0);
    }

    /**
     * A quick convenience method for sending a message with a given "what" and "arg1" value.
     *
     * @param what The value.
     * @param arg1 The arg1 value.
     */
    public void sendMessage(final int what, final int arg1) {
        // Messages sent before onStart or after onStop are dropped rather than queued.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.arg1 = arg1;
            message.sendToTarget();
        }
    }

    /* (non-Javadoc)
     * Activity overrides.
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void onBackPressed() {

        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onClick(final View v) {
        // Only the back button is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration conf) {
        super.onConfigurationChanged(conf);

        readDisplayMetrics();

    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.photomotion_image_select);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        ActivityUtils.prepareActivity(this);
        activity = this;

        final Intent intent = getIntent();



        // The "name" extra is both the title shown and the bucket filter used by every load.
        bucketName = intent.getStringExtra("name");
        titleView = findViewById(R.id.atv_title);
        titleView.setText(bucketName);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);


        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        recyclerView = (RecyclerView) findViewById(R.id.rv_image_select);

        // Three images per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // Bound views for up to 5000 off-screen positions are kept rather than rebound when
        // scrolled back.
        recyclerView.setItemViewCacheSize(5000);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the list is dropped here; an UI step still queued would already bail out because
        // onStop nulled the handler.
        images = null;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // in onStart, so every message below is handled on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(final Message message) {
                int what = message.what;

                // A load request starts a loader; start-load shows the spinner over a hidden grid;
                // empty-set swaps the spinner for the error text.
                if (what == WHAT_LOAD_REQUEST) {
                    loadImages();
                } else if (what == WHAT_START_LOAD) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else if (what == WHAT_EMPTY_SET) {
                    progressBar.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                } else if (what == WHAT_FINISH_LOAD) {
                    // First completed load attaches the adapter and reveals the grid; later loads
                    // (for example after a media change) only refresh it.
                    if (null == adapter) {
                        adapter = new com.renviro.photomotion.PhotoMotion_Adapter.PhotoMotion_ImageSelect(PhotoMotion_ImageSelect.this, images);
                        recyclerView.setAdapter(adapter);
                        progressBar.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);

                        readDisplayMetrics();


                    } else {

                        adapter.notifyDataSetChanged();

                    }
                } else {
                    // Unknown codes fall through to the default Handler behaviour.
                    super.handleMessage(message);
                }
            }

        };
        // Any change to external images reloads the whole bucket; because the observer runs on the
        // handler, loadImages (and its join on the old loader) runs on the main thread.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange) {
                loadImages();
            }
        };
        // With notifyForDescendants false, only notifications for this exact URI are observed, not
        // those for individual item URIs beneath it.
        getContentResolver().registerContentObserver(Images.Media.EXTERNAL_CONTENT_URI, false,
                mediaObserver);

        // Called after the handler exists, so a requestLoad coming out of the permission flow has
        // a handler to post to.
        this.checkPermissions();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The loader is stopped first so it cannot post into a handler that is about to be
        // removed.
        stopLoader();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;

        if (handler != null) {

            // Drops any queued load request or finish message.
            handler.removeCallbacksAndMessages(null);
            // With the handler null, sendMessage becomes a no-op and a pending UI step returns
            // early.
            handler = null;
        }

    }

    @Override
    public void onImageSelected(String path) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        finish();
    }

    @Override
    public void onMessage(final String message) {

    }

    @Override
    public void hideProgress() {

        // Hides both the spinner and the grid, leaving neither visible.
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void requestLoad() {

        // Goes through the handler so the loader is always started from the main thread.
        sendWhat(PhotoMotion_ImageSelect.WHAT_LOAD_REQUEST);
    }

    // Message codes for the handler: one request code and three display states.
    private static final int WHAT_LOAD_REQUEST = 1001, WHAT_START_LOAD = 2001,
            WHAT_EMPTY_SET = 2005, WHAT_FINISH_LOAD = 2002;

    /**
     * A convenience method that interrupts any existing thread currently loading images then 'loads
     * images' by providing data to the {RecyclerView) associated with this component.
     */
    public void loadImages() {

        // The previous loader is stopped before a new one starts, so at most one loader runs.
        // This blocks the calling thread until the old loader exits.
        final ImageLoader imageLoader = new ImageLoader();
        stopLoader();
        loaderThread = new Thread(imageLoader);
        loaderThread.start();
    }

    public void readDisplayMetrics() {
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

    }



    public final void stopLoader() {
        if (loaderThread != null && loaderThread.isAlive()) {
            // The loader checks Thread.interrupted once per row, so an interrupt ends it within
            // one row.
            loaderThread.interrupt();

            try {
                // Waits for the old loader to exit, so it cannot overwrite the list after the new
                // loader's result.
                loaderThread.join();
            } catch (final InterruptedException exception) {
                // If the calling thread is itself interrupted while waiting, the trace is printed
                // and the method returns with the old loader possibly still running.
                exception.printStackTrace();
            }
        }
    }

    /**
     * A simple and quick loader that will get all the media in the Gallery associated with the
     * bucket name and set the underlying data structure.
     * <p>
     * When the loader is interrupted it terminates loading.
     */
    public class ImageLoader implements Runnable {

        @Override
        public void run() {

            // Background priority keeps the query from competing with UI rendering.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The spinner is shown only before the first result; reloads keep the current grid
            // visible.
            if (adapter == null) {

                sendWhat(WHAT_START_LOAD);
            }


            // Ids of items currently selected whose file still exists, so that selection survives
            // a reload.
            HashSet<Long> prevSelected = new HashSet<Long>();
            if (images != null) {
                final int n = images.size();

                for (int i = 0; i < n; i++) {

                    final Image item = images.get(i);

                    final File file = new File(item.path);
                    if (file.exists()) {
                        if (item.selected) {
                            prevSelected.add(item.id);
                        }
                    }

                }
            }


            final ContentResolver resolver = getContentResolver();
            // Rows of the named bucket, sorted by DATE_ADDED ascending; reading from the last row
            // backwards yields newest first.
            final Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection,
                    Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{bucketName},
                    Images.ImageColumns.DATE_ADDED);

            // A null cursor shows the error text; a cursor with zero rows is not treated this way
            // and instead delivers an empty list through the finish message.
            if (null == cursor) {
                sendWhat(WHAT_EMPTY_SET);

                return;
            }

            // Sized to the row count, although rows whose files are missing are left out.
            final ArrayList<Image> entries = new ArrayList<Image>(cursor.getCount());

            // False when there are no rows, which skips straight to delivering an empty list.
            if (cursor.moveToLast()) {

                while (!Thread.interrupted()) {

                    // Column indexes are resolved by name from the projection on every row.
                    final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    final String imageName =
                            cursor.getString(cursor.getColumnIndex(projection[1]));
                    final String path = cursor.getString(cursor.getColumnIndex(projection[2]));

                    boolean isSelected = prevSelected.contains(id);

                    final File file = new File(path);
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        entries.add(new Image(id, imageName, path, isSelected));

                    }

                    // Stepping back past the first row ends the loop normally and leaves the
                    // cursor before the first row.
                    if (!cursor.moveToPrevious()) {
                        break;
                    }
                }

                // a row is still current only when the loop was interrupted
                if (!cursor.isBeforeFirst()) {
                    // An interrupted load posts nothing; the loader that replaced it delivers the
                    // list instead.
                    cursor.close();
                    return;
                }
            }

            cursor.close();

            // The list is refilled on the main thread, where the adapter reads it, and only by the
            // newest loader of a started screen, so no loader reads it while it changes.
            final Thread loader = Thread.currentThread();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Discards the result if the screen was stopped (handler null) or a newer
                    // loader was started in the meantime (field no longer points at this thread).
                    if (handler == null || loaderThread != loader) {
                        return;
                    }
                    if (images == null) {
                        // Created on the first result, or again after onDestroy cleared it.
                        images = new ArrayList<Image>();
                    }

                    // Contents are replaced in place so the adapter keeps pointing at the same
                    // list object.
                    images.clear();
                    images.addAll(entries);

                    // Triggers the handler to create the adapter or notify it.
                    sendMessage(WHAT_FINISH_LOAD, 0);
                }
            });

        }
    }

}
