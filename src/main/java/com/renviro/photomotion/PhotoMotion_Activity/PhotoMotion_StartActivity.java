/*
 * Home screen of the edit flow: it creates the app's folders under external storage, then lets the
 * user pick an image and crop it before opening the editor. Tapping the gallery button runs a
 * permission request for camera and storage whose onStart callback opens the image picker. A
 * picked image (request code 200) is cropped at once, or first asks for read permission with its
 * URI held in pendingUri until onRequestPermissionsResult starts the crop. A successful crop
 * stores its URI in AppState.croppedImage and opens the editor. Back always opens the Starts
 * screen and finishes this one.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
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
import unnamed.AppState;
import unnamed.PermissionRequest;
import unnamed.ResultListener;

public class PhotoMotion_StartActivity extends AppCompatActivity implements OnClickListener{

    public ImageView backButton;
    public ImageView galleryButton;
    public String backTag = "back";
    public String galleryTag = "gallery";
    /**
     * Folder fields are static and assigned in onCreate, so other screens can reach them once this
     * screen has been created.
     */
    public static File cameraFolder;
    public static File motionGifFolder;
    public static File cropFolder;
    public static File savedFolder;
    /**
     * Holds the picked URI while read permission is requested; it is not cleared after the crop
     * starts.
     */
    public Uri pendingUri;

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Request code 200 is treated as the image picker's result.
            if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                Uri imageUri = ActivityUtils.getPickedImageUri(PhotoMotion_StartActivity.this, data);
                if (ActivityUtils.isReadPermissionRequired(PhotoMotion_StartActivity.this, imageUri)) {
                    pendingUri = imageUri;

                    // Request code 0; the answer arrives in onRequestPermissionsResult, which
                    // crops pendingUri.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    startCrop(imageUri);
                }
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result =null;
                if (data != null) {
                   result = (CropImage.ActivityResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                }
                if (resultCode == Activity.RESULT_OK) {
                    // Stored in shared static state, where the editor screen reads the cropped
                    // image.
                    AppState.croppedImage = result.getUri();
                    startActivity(new Intent(this, PhotoMotion_EditorActivity.class));
                    ActivityUtils.applyOpenTransition(this);
                    Toast.makeText(this, "Cropping successful, Sample: " + result.getSampleSize(), Toast.LENGTH_LONG).show();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }

            }

        }catch (Exception e){
            // Any exception while handling a result is caught and discarded, so the screen simply
            // stays as it is.
            e.toString();
        }
    }

    @Override
    public  void onBackPressed() {

        // Back always goes to the Starts screen instead of the previous activity.
        goBackToStarts();
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.photomotion_home);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        ActivityUtils.prepareActivity(this);

        // Each folder sits under the external storage root in a directory named after the app;
        // names starting with a dot are hidden by convention.
        cropFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Crop Folder");
        if (!cropFolder.exists()) {
            cropFolder.mkdirs();
        }

        motionGifFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Motion GIF");
        if (!motionGifFolder.exists()) {
            motionGifFolder.mkdirs();
        }

        // The saved-videos folder comes from the BitmapFilters helper rather than being built
        // here.
        savedFolder = BitmapFilters.getFolder(getString(R.string.videos_folder));
        cameraFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Camera Folder");
        if (!cameraFolder.exists()) {
            cameraFolder.mkdirs();
        }


        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.iv_gallery);
        galleryButton.setOnClickListener(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, matching the single permission requested for the
        // picked URI. The request code is not compared.
        if (pendingUri == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Shown when no URI is pending or the first permission was denied or missing.
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        } else {
            // Resumes the flow that the permission request interrupted in onActivityResult.
            startCrop(pendingUri);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(final View v) {


        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_gallery:
                PermissionRequest.Builder permissionBuilder = PermissionRequest.with(this);
                // Camera plus both storage permissions are requested together before the picker
                // opens.
                permissionBuilder.permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                permissionBuilder.listener = new ResultListener() {
                    @Override
                    public void onStart() {
                        // The picker is started only from this callback; the denied-permissions
                        // callback shows a toast instead.
                        launchGallery(PhotoMotion_StartActivity.this);
                    }

                    @Override
                    public void onResult(ArrayList<String> deniedPermissions) {
                        Toast.makeText(PhotoMotion_StartActivity.this, getResources().getString(R.string.app_name) + " need Camera & Storage permission press allow to work properly.", Toast.LENGTH_SHORT).show();
                    }
                };
                permissionBuilder.check();
                break;

        }
    }

    public void goBackToStarts() {

        // Finishing right after starting the Starts screen removes this screen from the back
        // stack, and a 0, 0 transition turns off the switch animation.
        startActivity(new Intent(this, PhotoMotion_StartsActivity.class));
        finish();
        overridePendingTransition(0, 0);

    }

    public final void startCrop(Uri imageUri) {
        CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
        // The cropper shows guidelines and allows multi-touch; it returns under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE to onActivityResult.
        builder.options.guidelines = CropImageView.Guidelines.ON;
        builder.options.multiTouchEnabled = true;
        builder.start(this);
    }

    public static void launchGallery(PhotoMotion_StartActivity activity) {
        // Static wrapper so the permission listener can open the picker on this activity.
        activity.openGallery();
    }

    public final void openGallery() {
        // The picker's result comes back to onActivityResult, where request code 200 is handled.
        ActivityUtils.startPickImage(this);
    }
}
