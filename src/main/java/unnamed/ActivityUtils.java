package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_ImageList;
import com.renviro.photomotion.R;

import java.io.InputStream;

/**
 * Screen helpers shared by every activity: set-up, transitions, toasts, and the pick step (request
 * 200 picks a picture in the in-app gallery; CropImage.activity then crops it for request 203).
 */
public final class ActivityUtils {

    public static void prepareActivity(Activity activity) {
        // The volume keys control the media stream, which plays the saved videos.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static void applyOpenTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void afterFinish(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void startPickImage(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PhotoMotion_ImageList.class), 200);
    }

    public static Uri getPickedImageUri(Activity activity, Intent data) {
        return data == null ? null : data.getData();
    }

    /**
     * True when read permission is not granted and the picture can't be opened without it.
     */
    public static boolean isReadPermissionRequired(Context context, Uri uri) {
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            stream.close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
