package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for permissions and tells the listener: onStart when every one is granted, onResult with the
 * refused ones otherwise. The request goes through a headless fragment of its own, so its result
 * never reaches the calling screen's onRequestPermissionsResult.
 */
public class PermissionRequest {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        public final Activity activity;
        public String[] permissions;
        public ResultListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void check() {
            if (refused().isEmpty()) {
                listener.onStart();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.builder = this;
            activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitNow();
            fragment.requestPermissions(permissions, 1);
        }

        public ArrayList<String> refused() {
            ArrayList<String> refused = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permission);
                }
            }
            return refused;
        }
    }

    public static class RequestFragment extends Fragment {
        public static final String TAG = "PermissionRequest";
        public Builder builder;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment re-created after the screen was re-created has no listener to tell.
            if (builder == null) {
                return;
            }
            ArrayList<String> refused = builder.refused();
            if (refused.isEmpty()) {
                builder.listener.onStart();
            } else {
                builder.listener.onResult(refused);
            }
        }
    }
}
