package unnamed;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * A screen that loads pictures once read permission is granted: checkPermissions calls requestLoad
 * when it is, and hideProgress when it is refused (the screen's error view stays as it is).
 */
public class PermissionActivity extends AppCompatActivity {

    public void checkPermissions() {
        PermissionRequest.Builder builder = PermissionRequest.with(this);
        builder.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        builder.listener = new ResultListener() {
            @Override
            public void onStart() {
                requestLoad();
            }

            @Override
            public void onResult(ArrayList<String> refused) {
                hideProgress();
            }
        };
        builder.check();
    }

    /** Screens override this to hide their progress and content. */
    public void hideProgress() {
    }

    /** Screens override this to start their load. */
    public void requestLoad() {
    }
}
