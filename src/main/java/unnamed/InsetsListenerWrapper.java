package unnamed;

import android.view.View;

public class InsetsListenerWrapper implements OnApplyInsetsListener {
    public final InsetsPolicy delegate;

    public InsetsListenerWrapper(InsetsPolicy delegate) {
        this.delegate = delegate;
    }

    @Override // unnamed.OnApplyInsetsListener
    public q7 onApplyWindowInsets(View v, q7 provided) {
        int originalTopInset = provided.d();
        int reducedTopInset = this.delegate.adjustTopInset(originalTopInset);
        q7 providedOrConsumed = provided;
        // A new q7 is built only when the delegate changes the top value. Otherwise the same
        // instance passes through unchanged.
        if (originalTopInset != reducedTopInset) {
            providedOrConsumed = provided.a(provided.b(), reducedTopInset, provided.c(), provided.a());
        }
        return ViewCompatInsets.applyInsets(v, providedOrConsumed);
    }
}
