// Stand-in for the com.theartofdev.edmodo.cropper library's activity builder (CropImage.ActivityBuilder),
// which is not served.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;

/** What ActivityUtils.cropActivity(uri) returns: set options, then start the crop screen for request 203. */
public class CropActivityBuilder {
    public final Uri source;
    public CropImageOptions options = new CropImageOptions();

    public CropActivityBuilder(Uri source) {
        this.source = source;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }
}
