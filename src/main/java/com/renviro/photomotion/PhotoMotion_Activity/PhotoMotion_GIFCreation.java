/*
 * Shows one saved GIF, taken from the gif_path extra, and lets the user share it, delete it after
 * a confirm dialog, or leave. Deleting removes the file and its media-index row, then rebuilds the
 * static list and adapter held by CreationsFragment from the saved folder, so that screen matches
 * what is on disk. The activity stores itself in a static field so PhotoMotion_GIFPreviewActivity
 * can finish it. Buttons get listeners only when the extra is present.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.renviro.photomotion.R;

import java.io.File;

import unnamed.ActivityUtils;
import unnamed.CreationAdapter;
import unnamed.CreationItem;
import unnamed.CreationsFragment;
import unnamed.ToastUtils;

public class PhotoMotion_GIFCreation extends AppCompatActivity {
    /**
     * Set in onCreate and never cleared here; PhotoMotion_GIFPreviewActivity finishes this screen
     * through it when it closes the whole flow.
     */
    public static Activity creationActivity;
    /**
     * Replaced by a new Dialog on each showDeleteDialog call; the yes and no listeners reach it
     * through this field.
     */
    public Dialog dialog;
    /**
     * Absolute path of the shown GIF, used by both deleteGif and shareGif; it is null when the
     * extra is missing, and then no button is wired.
     */
    public String gifPath;
    public ImageView backButton;
    public ImageView deleteButton;
    public ImageView homeButton;
    public ImageView shareButton;

    /**
     * Deletes the file and its MediaStore row, then rebuilds the creations list from savedFolder.
     * If the file is already gone or is not deleted, the list is still rebuilt, but the success
     * toast does not show.
     */
    public void deleteGif(String str) {
        File file = new File(str);
        boolean deleted = file.delete();
        if (deleted) {
            // The MediaStore row is matched on its _data path, so the media index stops listing
            // the removed file. A GIF is indexed as an image.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " =?", new String[]{str});
        }
        // The whole list is rebuilt from the folder instead of removing one entry, so it matches
        // the disk even when the delete failed. CreationsFragment's static views and context must
        // already be set, since they are read here without checks.
        CreationsFragment.creationItems.clear();
        CreationsFragment.creationFiles = CreationsFragment.listFiles(PhotoMotion_StartActivity.savedFolder);
        for (int i = 0; i < CreationsFragment.creationFiles.size(); i++) {
            String path = CreationsFragment.creationFiles.get(i).getPath();
            CreationItem item = new CreationItem(path);
            item.path = path;
            CreationsFragment.creationItems.add(item);
        }
        // A fresh adapter is attached on each rebuild; with no files left, only the empty view is
        // made visible and the list itself is not touched.
        if (CreationsFragment.creationItems.size() > 0) {
            CreationsFragment.emptyView.setVisibility(View.GONE);
            CreationsFragment.creationAdapter = new CreationAdapter(CreationsFragment.context, CreationsFragment.creationItems);
            CreationsFragment.creationList.setAdapter(CreationsFragment.creationAdapter);
        } else {
            CreationsFragment.emptyView.setVisibility(View.VISIBLE);
        }
        if (deleted) {
            ToastUtils.makeToast(this, "GIF Deleted Successfully!", ToastUtils.defaultStyle, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photomotion_gifcreationpreview);
        ActivityUtils.prepareActivity(this);
        creationActivity = this;
        Intent intent = getIntent();
        gifPath = intent.getStringExtra("gif_path");
        if (gifPath != null) {
            ImageView imageView = (ImageView) findViewById(R.id.img_gif);
            Glide.with(this).asGif().load("file://" + gifPath).into(imageView);
            shareButton = (ImageView) findViewById(R.id.iv_share);
            homeButton = (ImageView) findViewById(R.id.iv_home);
            deleteButton = (ImageView) findViewById(R.id.iv_delete);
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
            // This class does not override onBackPressed, so home simply closes the screen the
            // same way back does.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog();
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

    public void showDeleteDialog() {
        dialog = new Dialog(this, R.style.CustomDialog);
        // The no-title feature must be requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.dialog.setContentView(R.layout.photomotion_dialog_delete);

        TextView dialogNoBtn = (TextView) this.dialog.findViewById(R.id.dialog_clear_btn_no);
        TextView dialogYesBtn = (TextView) this.dialog.findViewById(R.id.dialog_clear_btn_yes);

        dialogYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is deleted and the list rebuilt before finish, so the creations screen
                // already holds the new list when it shows again; overridePendingTransition right
                // after finish sets the slide used for closing.
                deleteGif(gifPath);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // Dismissed explicitly so the dialog's window does not outlive the finishing
                // activity.
                dialog.dismiss();
            }
        });

        dialogNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    public void shareGif() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Live Photo Motion");
        intent.setType("image/gif");
        // getUriForFile needs a provider declared with the authority packageName plus .provider
        // whose configured paths include gifPath; otherwise it throws IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(gifPath)));
        // The extra text carries a link to the app's store listing, built from the package name.
        String appPlayStoreLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, "You can also create your own motion image using this app--\n\n" + appPlayStoreLink);
        startActivity(Intent.createChooser(intent, "Where to Share?"));
    }

}
