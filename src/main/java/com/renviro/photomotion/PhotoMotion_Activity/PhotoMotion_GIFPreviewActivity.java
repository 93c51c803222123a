/*
 * Shows a just-made GIF from the gif_path extra with share, back, home and work buttons. Back and
 * home both close the flow: every screen the app keeps in a static Activity field (editor, video
 * previews, this one, GIF and video creation, save, album list, image select) is finished and the
 * start screen is opened. The work button does the same teardown but opens
 * PhotoMotion_SaveActivity instead. Sharing hands the file to a chooser through a FileProvider
 * URI.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.renviro.photomotion.R;

import java.io.File;

import unnamed.ActivityUtils;

public class PhotoMotion_GIFPreviewActivity extends AppCompatActivity {
    /**
     * Set in onCreate; both exit paths finish through it, so it normally points at this very
     * screen.
     */
    public static Activity previewActivity;
    public String gifPath;
    public ImageView backButton;
    public ImageView homeButton;
    public ImageView shareButton;
    public ImageView workButton;

    @Override
    public void onBackPressed() {
        // Each field is null-checked because it stays null when that screen was never opened.
        // finish only asks each screen to close; they are destroyed later.
        if (PhotoMotion_EditorActivity.currentActivity != null) {
            PhotoMotion_EditorActivity.currentActivity.finish();
        }
        if (PhotoMotion_VideoPreviews.currentActivity != null) {
            PhotoMotion_VideoPreviews.currentActivity.finish();
        }
        if (previewActivity != null) {
            previewActivity.finish();
        }
        if (PhotoMotion_GIFCreation.creationActivity != null) {
            PhotoMotion_GIFCreation.creationActivity.finish();
        }
        if (PhotoMotion_VideoCreation.activity != null) {
            PhotoMotion_VideoCreation.activity.finish();
        }
        if (PhotoMotion_SaveActivity.activity != null) {
            PhotoMotion_SaveActivity.activity.finish();
        }
        if (PhotoMotion_ImageList.instance != null) {
            PhotoMotion_ImageList.instance.finish();
        }
        if (PhotoMotion_ImageSelect.activity != null) {
            PhotoMotion_ImageSelect.activity.finish();
        }
        // The start screen is launched before this one finishes, so it is the screen left showing
        // once the others close.
        startActivity(new Intent(this, PhotoMotion_StartActivity.class));
        finish();
        ActivityUtils.afterFinish(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photomotion_gifpreview);
        ActivityUtils.prepareActivity(this);
        previewActivity = this;
        Intent intent = getIntent();
        // Without this extra the GIF is not loaded and no button gets a listener, so only the
        // system back key leaves, still through the teardown in onBackPressed.
        gifPath = intent.getStringExtra("gif_path");
        if (gifPath != null) {
            ImageView imageView = (ImageView) findViewById(R.id.img_gif);
            Glide.with(this).asGif().load("file://" + gifPath).into(imageView);
            shareButton = (ImageView) findViewById(R.id.iv_share);
            homeButton = (ImageView) findViewById(R.id.iv_home);
            workButton = (ImageView) findViewById(R.id.iv_work);
            backButton = (ImageView) findViewById(R.id.iv_back);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareGif();
                }
            });
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            workButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSaveScreen();
                }
            });
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Same teardown as onBackPressed, so the two lists of screens must be kept in step when a
     * screen is added; only the screen opened at the end differs.
     */
    public void openSaveScreen() {
        if (PhotoMotion_EditorActivity.currentActivity != null) {
            PhotoMotion_EditorActivity.currentActivity.finish();
        }
        if (PhotoMotion_VideoPreviews.currentActivity != null) {
            PhotoMotion_VideoPreviews.currentActivity.finish();
        }
        if (previewActivity != null) {
            previewActivity.finish();
        }
        if (PhotoMotion_GIFCreation.creationActivity != null) {
            PhotoMotion_GIFCreation.creationActivity.finish();
        }
        if (PhotoMotion_VideoCreation.activity != null) {
            PhotoMotion_VideoCreation.activity.finish();
        }
        if (PhotoMotion_SaveActivity.activity != null) {
            PhotoMotion_SaveActivity.activity.finish();
        }
        if (PhotoMotion_ImageList.instance != null) {
            PhotoMotion_ImageList.instance.finish();
        }
        if (PhotoMotion_ImageSelect.activity != null) {
            PhotoMotion_ImageSelect.activity.finish();
        }
        // PhotoMotion_SaveActivity was finished just above, so this opens a fresh instance
        // carrying is_from_start as false.
        Intent intent = new Intent(this, PhotoMotion_SaveActivity.class);
        intent.putExtra("is_from_start", false);
        startActivity(intent);
        finish();
        ActivityUtils.afterFinish(this);
    }

    /**
     * Same share as in PhotoMotion_GIFCreation: the provider authority is packageName plus
     * .provider, and getUriForFile throws IllegalArgumentException if gifPath lies outside the
     * provider's configured paths.
     */
    public void shareGif() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Live Photo Motion");
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(gifPath)));
        String appPlayStoreLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, "You can also create your own motion image using this app--\n\n" + appPlayStoreLink);
        startActivity(Intent.createChooser(intent, "Where to Share?"));
    }
}
