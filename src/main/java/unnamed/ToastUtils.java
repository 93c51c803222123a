/*
 * Shows plain text as a short platform Toast. show is the one-call form of makeToast, passing
 * LENGTH_SHORT and the current defaultStyle.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    public static final int SUCCESS = 1;
    public static int defaultStyle = SUCCESS;

    public static void show(Context context, String text) {
        makeToast(context, text, defaultStyle, Toast.LENGTH_SHORT).show();
    }

    public static Toast makeToast(Context context, String text, int style, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
