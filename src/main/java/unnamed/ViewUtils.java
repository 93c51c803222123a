/*
 * Sets a view's background to a color that the given context looks up by resource id.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class ViewUtils {
    public static void setBackgroundColor(Context context, int colorRes, View view) {
        view.setBackgroundColor(context.getResources().getColor(colorRes));
    }
}
