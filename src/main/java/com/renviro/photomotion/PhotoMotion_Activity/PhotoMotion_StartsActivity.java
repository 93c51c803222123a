/*
 * Each button first runs a permission check through PermissionRequest, whose onStart callback
 * opens either the image picker or the saved-work screen. A picked image returns to
 * onActivityResult under code 200. If reading it needs storage permission, the URI waits in
 * pendingUri until onRequestPermissionsResult sees a grant; otherwise cropping starts at once. The
 * crop result returns under the crop library's request code, and a successful crop reaches the
 * editor through AppState. onCreate also builds the app folders on external storage and publishes
 * them in static fields of PhotoMotion_StartActivity for other screens to use.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renviro.photomotion.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityUtils;
import unnamed.BitmapFilters;
import unnamed.BounceEffectInterpolator;
import unnamed.AppState;
import unnamed.PermissionRequest;
import unnamed.ResultListener;

/**
 * Start screen: picks an image, crops it, puts the result in AppState and opens the editor. It
 * also opens saved work.
 */
public class PhotoMotion_StartsActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView workButton;
    public ImageView startButton;
    /**
     * Picked image held while read permission is being requested; onRequestPermissionsResult crops
     * it only when this is non-null.
     */
    public Uri pendingUri;

    /**
     * Launches the crop library's screen with guidelines and multi-touch on; its result comes back
     * to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public final void startCropping(Uri uri) {

        CropImage.ActivityBuilder builder = CropImage.activity(uri);
        builder.options.guidelines = CropImageView.Guidelines.ON;
        builder.options.multiTouchEnabled = true;
        builder.start(this);
    }

    // 200: image picked, 203: crop finished
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // A cancelled pick changes nothing.
            if (requestCode == 200 && resultCode == RESULT_OK)
            {
                Uri uri = ActivityUtils.getPickedImageUri(this, data);

                if (ActivityUtils.isReadPermissionRequired(this, uri))
                {
                    // Saved before the request because the permission callback receives no URI;
                    // request code 0 is never checked there, so pendingUri alone links the two
                    // steps.
                    pendingUri = uri;
                    requestPermissions(
                            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else
                {
                    startCropping(uri);
                }
            }


            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult activityresult = null;
                // The result is read only when an intent came back; with no intent, activityresult
                // stays null.
                if (data != null) activityresult = (CropImage.ActivityResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);

                if (resultCode == RESULT_OK) {

                    // The cropped image goes to the editor through the static AppState field,
                    // not the intent, so it must be set before startActivity.
                    AppState.croppedImage = activityresult.getUri();
                    startActivity(new Intent(PhotoMotion_StartsActivity.this, PhotoMotion_EditorActivity.class));

                    ActivityUtils.applyOpenTransition(PhotoMotion_StartsActivity.this);
                    // The sample size reported by the crop library is shown to the user alongside
                    // the success message.
                    Toast.makeText(PhotoMotion_StartsActivity.this, "Cropping successful, Sample: " + activityresult.getSampleSize(), Toast.LENGTH_LONG).show();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(PhotoMotion_StartsActivity.this, "Cropping failed: " + activityresult.getError(), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any exception from either branch ends up here, so a failed pick or crop leaves this
            // screen unchanged and shows nothing.
            e.toString();
        }

    }




    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        // The target is PhotoMotion_StartActivity, a different class from this one, opened after
        // the default back handling runs.
        startActivity(new Intent(PhotoMotion_StartsActivity.this, PhotoMotion_StartActivity.class));
    }

    @Override
    public void onClick(View view)
    {
        int i = view.getId();
        if (i == R.id.iv_start)
        {
            // Both buttons ask for the same camera and storage permissions; only onStart runs the
            // button's action, while onResult just shows a toast.
            PermissionRequest.Builder builder = PermissionRequest.with(this);
            builder.permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            builder.listener = new ResultListener() {

                @Override
                public void onStart() {
                    openCamera();
                }

                @Override
                public void onResult(ArrayList<String> arraylist) {
                    Toast.makeText(PhotoMotion_StartsActivity.this, getResources().getString(R.string.app_name) + " need Camera & Storage permission press allow to work properly.", Toast.LENGTH_SHORT).show();
                }
            };
            builder.check();

        }
        else if (i == R.id.iv_work)
        {
            // Same permission set as the start button, but onStart opens saved work instead of the
            // picker.
            PermissionRequest.Builder builder = PermissionRequest.with(this);
            builder.permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            builder.listener = new ResultListener() {

                @Override
                public void onStart() {
                    openSavedWork();
                }

                @Override
                public void onResult(ArrayList<String> arraylist) {
                    Toast.makeText(PhotoMotion_StartsActivity.this, getResources().getString(R.string.app_name) + " need Camera & Storage permission press allow to work properly.", Toast.LENGTH_SHORT).show();
                }
            };
            builder.check();

        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.photomotion_start);
        // Full screen hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityUtils.prepareActivity(this);
        // Replaces the process VM policy with one built with no checks enabled.
        android.os.StrictMode.setVmPolicy((new android.os.StrictMode.VmPolicy.Builder()).build());
        workButton = (ImageView)findViewById(R.id.iv_work);
        workButton.setOnClickListener(this);
        startButton = (ImageView)findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);
        // Must run after startButton is found, since the animation is started on that view.
        startBounceAnimation();

        // Paths have the form <external storage>/<app name>/<folder>; the dot-prefixed crop and
        // camera folders are hidden by the usual dot-file convention.
        PhotoMotion_StartActivity.cropFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Crop Folder");
        if (!PhotoMotion_StartActivity.cropFolder.exists())
            PhotoMotion_StartActivity.cropFolder.mkdirs();


        PhotoMotion_StartActivity.motionGifFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Motion GIF");
        if (!PhotoMotion_StartActivity.motionGifFolder.exists())
            PhotoMotion_StartActivity.motionGifFolder.mkdirs();

        // Unlike the other three folders, this one comes from BitmapFilters.getFolder and is not
        // created here.
        PhotoMotion_StartActivity.savedFolder = BitmapFilters.getFolder(getString(R.string.videos_folder));
        PhotoMotion_StartActivity.cameraFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Camera Folder");
        if (!PhotoMotion_StartActivity.cameraFolder.exists())
            PhotoMotion_StartActivity.cameraFolder.mkdirs();


    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String permissions[], int grantresult[])
    {
        // Only the first grant result is checked, which matches the single read permission
        // requested in onActivityResult; with pendingUri null, the cancel toast shows even if
        // access was granted.
        if (pendingUri != null && grantresult.length > 0 && grantresult[0] == PackageManager.PERMISSION_GRANTED)
        {
            startCropping(pendingUri);
        } else
        {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Despite the name, this opens the pick flow through ActivityUtils.startPickImage;
     * onActivityResult handles a result with request code 200.
     */
    public void openCamera()
    {
        ActivityUtils.startPickImage(this);
    }

    public void openSavedWork()
    {
        Intent intent = new Intent(this, PhotoMotion_SaveActivity.class);
        intent.putExtra("is_from_start", true);
        startActivity(intent);

        ActivityUtils.applyOpenTransition(this);

    }

    /**
     * Each run builds a fresh animation, forces it to 1000 ms and restarts itself from
     * onAnimationEnd, so the start button bounces in an endless chain of one-second cycles.
     */
    public void startBounceAnimation() {
        Animation animation = AnimationUtils.loadAnimation(PhotoMotion_StartsActivity.this, R.anim.photomotion_bounce);
        animation.setDuration(1000L);
        animation.setInterpolator(new BounceEffectInterpolator(1.0, 1.0));
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation1) {
                startBounceAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation1) {
            }

            @Override
            public void onAnimationStart(Animation animation1) {
            }
        });
        startButton.startAnimation(animation);


    }
}
