/*
 * Holds the state that floating action button implementations share: the host button and view, the
 * shadow drawable, and three elevation values copied once from a FabConfig. Subclasses supply the
 * abstract steps. updatePadding fixes their order: measure the shadow padding into a reused rect,
 * apply it as an inset drawable, then call onPaddingUpdated. setRippleColor tints the shadow
 * drawable with a list built by RippleColorUtils, and does nothing while no drawable is set.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Shared state of a floating action button's elevation and shadow handling.
 */
public abstract class FabImplBase {
    /**
     * Each state set except the empty disabledState requires state_enabled, and enabledState
     * requires hovered and focused together.
     */
    static final int[] pressedState = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] focusedState = {android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] hoveredState = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    static final int[] enabledState = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] defaultState = {android.R.attr.state_enabled};
    static final int[] disabledState = new int[0];

    /** Fast out, linear in. */
    final TimeInterpolator animInterpolator = new PathInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
    final View view;
    final FabHost host;
    Drawable shadowDrawable;
    float elevation;
    float hoveredFocusedTranslationZ;
    float pressedTranslationZ;
    private final Rect tmpRect = new Rect();

    public FabImplBase(FabConfig config, FabHost host) {
        this.view = host.button;
        this.host = host;
        this.shadowDrawable = config.shadowDrawable;
        this.elevation = config.elevation;
        this.hoveredFocusedTranslationZ = config.hoveredFocusedTranslationZ;
        this.pressedTranslationZ = config.pressedTranslationZ;
    }

    public void setRippleColor(ColorStateList rippleColor) {
        if (shadowDrawable != null) {
            shadowDrawable.setTintList(RippleColorUtils.toRippleColor(rippleColor));
        }
    }

    public final void updatePadding() {
        // tmpRect is reused on every call, so a subclass must not keep the padding rect: the next
        // update overwrites it.
        Rect rect = tmpRect;
        getShadowPadding(rect);
        applyInsetDrawable(rect);
        onPaddingUpdated();
    }

    public abstract void applyInsetDrawable(Rect padding);

    public abstract void onCompatShadowChanged();

    public abstract boolean shouldAddPadding();

    public abstract void updateElevationStates(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public abstract float getElevation();

    public abstract void onStateChanged(int[] state);

    public abstract void onPaddingUpdated();

    public abstract void getShadowPadding(Rect rect);
}
