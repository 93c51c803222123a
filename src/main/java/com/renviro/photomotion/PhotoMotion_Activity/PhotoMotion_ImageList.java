/*
 * Lists the device's image albums in a two-column grid, one entry per media bucket with its newest
 * existing file as cover. A background ImageLoader queries MediaStore and hands the albums to the
 * main thread, while a Handler made in onStart turns message codes into UI states. A
 * ContentObserver registered in onStart reloads on media changes, and onStop stops the loader,
 * unregisters the observer and drops the handler, so loading runs only between start and stop.
 * Choosing an album opens PhotoMotion_ImageSelect, whose OK result is passed back to this screen's
 * caller.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.photomotion.PhotoMotion_Adapter.PhotoMotion_ImageAlbum;
import com.renviro.photomotion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActivityUtils;
import unnamed.Album;
import unnamed.AlbumClickListener;
import unnamed.PermissionActivity;

public class PhotoMotion_ImageList extends PermissionActivity implements View.OnClickListener, AlbumClickListener {
    public static Activity instance;
    /**
     * Order matters: ImageLoader reads index 0 as the bucket id, 1 as the album name and 2 as the
     * file path.
     */
    public final String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    public PhotoMotion_ImageAlbum adapter;
    public ImageView backButton;
    public ContentObserver contentObserver;
    /**
     * Made in onStart and nulled in onStop; sendMessage checks for null, requestLoad does not.
     */
    public Handler handler;
    /**
     * The adapter is built over this same list; it is refilled only on the main thread and set to
     * null in onDestroy.
     */
    public ArrayList<Album> imageAlbums;
    public TextView errorText;
    /**
     * startLoading stops and joins the previous thread before creating another one here.
     */
    public Thread loaderThread;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    /**
     * The album's display name goes as the name extra; the result comes back through
     * onActivityResult with request code 2000.
     */
    @Override
    public void onAlbumClick(String str) {
        Intent intent = new Intent(this, PhotoMotion_ImageSelect.class);
        intent.putExtra("name", str);
        startActivityForResult(intent, 2000);
    }

    /**
     * Messages are dropped when handler is null, which is the case after onStop, so a loader
     * ending late posts nothing.
     */
    public void sendMessage(int i) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = i;
            message.sendToTarget();
        }
    }

    /**
     * A result for request 2000 with RESULT_OK and non-null data is passed unchanged to this
     * screen's caller, and the screen closes. Any other result is ignored.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 2000) {
            if (i2 == RESULT_OK && intent != null) {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        readDisplayMetrics();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photomotion_image_list);

        // Enable Fullscreen Flag
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityUtils.prepareActivity(this);
        instance = this;
        errorText = findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progress_bar_album_select);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_image_album);
        // Two albums per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemViewCacheSize(1000);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageAlbums = null;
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
        // Created without a Looper, so it runs on the thread calling onStart, the main thread.
        // Codes: 1001 starts a load, 2001 shows the progress bar, 2002 binds the result, 2005
        // shows the error text; any other code goes to the default handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int i = message.what;
                if (i == 2005) {
                    progressBar.setVisibility(View.INVISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                } else if (i != 1001) {
                    if (i != 2001) {
                        if (i != 2002) {
                            super.handleMessage(message);
                            return;
                        }

                        // A new adapter over imageAlbums is set each time a load finishes.
                        adapter = new PhotoMotion_ImageAlbum(PhotoMotion_ImageList.this, imageAlbums);
                        recyclerView.setAdapter(adapter);
                        progressBar.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        readDisplayMetrics();
                        return;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    startLoading();
                }
            }
        };
        // Given the handler, so onChange runs on the main thread; with notifyForDescendants false,
        // only notifications for this exact URI or its ancestors trigger a reload, not ones for a
        // single image row.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean z, Uri uri) {
                startLoading();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
        // Posts 1001 rather than loading directly, so the first load starts after onStart returns.
        requestLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loader is stopped before the handler goes, then queued messages are removed so a
        // pending 1001 or 2002 does not run after the screen stopped.
        stopLoading();
        getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = null;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void requestLoad() {
        Message obtainMessage = handler.obtainMessage();
        obtainMessage.what = 1001;
        obtainMessage.sendToTarget();
    }

    /**
     * Called on the main thread from the handler or the observer, so stopLoading's join makes that
     * thread wait until any running loader ends.
     */
    public void startLoading() {
        Runnable imageLoader = new ImageLoader();
        stopLoading();
        loaderThread = new Thread(imageLoader);
        loaderThread.start();
    }

    public void readDisplayMetrics() {
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(new DisplayMetrics());
    }

    public final void stopLoading() {
        Thread thread = loaderThread;
        if (thread != null && thread.isAlive()) {
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class ImageLoader implements Runnable {
        public ImageLoader() {
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Cursor cursor;
            // Progress shows only before the first adapter exists, so later reloads keep the
            // current grid on screen.
            if (adapter == null) {
                sendMessage(2001);
            }
            // No selection, so every indexed image on external storage is read, sorted ascending
            // by date_added.
            cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added");
            if (cursor == null) {
                // Code 2005 hides the progress bar and shows the error text; no album list is
                // posted.
                sendMessage(2005);
                return;
            }
            ArrayList<Album> albums = new ArrayList<>();
            HashSet<Long> bucketIds = new HashSet<>();
            // From the last row (the newest picture), so each bucket's cover is its newest file.
            if (cursor.moveToLast()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                    // exists runs first so an indexed but deleted file cannot claim its bucket,
                    // and HashSet.add returns false for a bucket seen before. Example: if bucket
                    // 7's newest row points to a removed file and the next row to an existing one,
                    // the second becomes the cover.
                    if (new File(path).exists() && bucketIds.add(cursor.getLong(cursor.getColumnIndex(projection[0])))) {
                        albums.add(new Album(cursor.getString(cursor.getColumnIndex(projection[1])), path));
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            // The list is refilled on the main thread, where the adapter reads it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageAlbums == null) {
                        imageAlbums = new ArrayList<>();
                    }
                    imageAlbums.clear();
                    imageAlbums.addAll(albums);
                    // Sent after the list is filled, on the main thread, so the adapter built for
                    // 2002 sees the new albums.
                    sendMessage(2002);
                }
            });
        }
    }
}
