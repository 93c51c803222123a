package unnamed;

import android.view.View;

public interface OnApplyInsetsListener {
    /**
     * Implementations return the q7 to use in place of windowInsets.
     */
    q7 onApplyWindowInsets(View view, q7 windowInsets);
}
