/*
 * Lets an InsetsPolicy rewrite only the top system window inset. Left, right and bottom are copied
 * unchanged, and the result goes through ViewCompat.onApplyWindowInsets, so the view's default
 * inset handling runs on the adjusted insets.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsListenerWrapper implements OnApplyWindowInsetsListener {
    public final InsetsPolicy delegate;

    public InsetsListenerWrapper(InsetsPolicy delegate) {
        this.delegate = delegate;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat provided) {
        int originalTopInset = provided.getSystemWindowInsetTop();
        // Example: a top of 63 that the policy maps to 0 yields insets with top 0 and the other
        // three sides as given.
        int reducedTopInset = this.delegate.adjustTopInset(originalTopInset);
        WindowInsetsCompat providedOrConsumed = provided;
        // A new WindowInsetsCompat is built only when the delegate changes the top value. Otherwise the same
        // instance passes through unchanged.
        if (originalTopInset != reducedTopInset) {
            providedOrConsumed = provided.replaceSystemWindowInsets(provided.getSystemWindowInsetLeft(), reducedTopInset, provided.getSystemWindowInsetRight(), provided.getSystemWindowInsetBottom());
        }
        return ViewCompat.onApplyWindowInsets(v, providedOrConsumed);
    }
}
