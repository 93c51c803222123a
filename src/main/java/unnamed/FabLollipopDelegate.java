/*
 * Gives a floating button its raised look through the view's own elevation and translationZ rather
 * than a drawn shadow. updateElevationStates installs a StateListAnimator that maps view states to
 * elevation and Z animations, except on API 21, where it only refreshes drawable state and
 * onStateChanged sets the same values by hand. The host's compat padding setting decides whether
 * the background is wrapped in an InsetDrawable and whether getShadowPadding reports room for the
 * shadow; elevation and compat shadow changes recompute padding through updatePadding.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FabLollipopDelegate extends FabImplBase {
    public InsetDrawable insetDrawable;

    public FabLollipopDelegate(FabConfig config, FabHost host) {
        super(config, host);
    }

    @Override
    public void setRippleColor(ColorStateList rippleColor) {
        // Only a RippleDrawable background can take the ripple color itself, after conversion by
        // RippleColorUtils; any other background goes to the base implementation.
        if (this.shadowDrawable instanceof RippleDrawable) {
            ((RippleDrawable) this.shadowDrawable).setColor(RippleColorUtils.toRippleColor(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    public void applyInsetDrawable(Rect padding) {
        // With compat padding on, the drawable is wrapped in an InsetDrawable using the given padding.
        // Otherwise shadowDrawable is set bare and insetDrawable keeps its previous value.
        if (this.host.isCompatPaddingEnabled()) {
            this.insetDrawable = new InsetDrawable(this.shadowDrawable, padding.left, padding.top, padding.right, padding.bottom);
            this.host.setBackgroundDrawable(this.insetDrawable);
            return;
        }
        this.host.setBackgroundDrawable(this.shadowDrawable);
    }

    @Override
    public void onCompatShadowChanged() {
        updatePadding();
    }

    @Override
    public boolean shouldAddPadding() {
        return false;
    }

    @Override
    public void updateElevationStates(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        // API 21 gets no StateListAnimator; onStateChanged, which acts only on that level, applies
        // elevation and Z from the view's flags instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            this.view.refreshDrawableState();
        } else {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // A StateListAnimator runs the first entry whose state set matches, so pressed is
            // listed before focused, hovered and enabled, and the default and disabled entries
            // come after them.
            stateListAnimator.addState(pressedState, createElevationAnimator(elevation, pressedTranslationZ));
            stateListAnimator.addState(focusedState, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(hoveredState, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(enabledState, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            AnimatorSet set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            // Elevation jumps at once; on API 22 to 24, Z is then held at its current value for
            // 100 ms before easing to 0 over another 100 ms, while on later levels only the 100 ms
            // drop runs.
            animators.add(ObjectAnimator.ofFloat(this.view, "elevation", elevation).setDuration(0L));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, this.view.getTranslationZ()).setDuration(100L));
            }
            animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, 0.0f).setDuration(100L));
            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(animInterpolator);
            stateListAnimator.addState(defaultState, set);
            stateListAnimator.addState(disabledState, createElevationAnimator(0.0f, 0.0f));
            this.view.setStateListAnimator(stateListAnimator);
        }
        // Padding depends on elevation only when compat padding is on, so it is recomputed only then.
        if (this.host.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    @Override
    public float getElevation() {
        return this.view.getElevation();
    }

    @Override
    public void onStateChanged(int[] state) {
        // Disabled views get elevation and Z of 0; enabled views take pressed Z first, then the
        // hovered/focused Z, and otherwise a Z of 0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (this.view.isEnabled()) {
                this.view.setElevation(elevation);
                if (this.view.isPressed()) {
                    this.view.setTranslationZ(pressedTranslationZ);
                } else if (this.view.isFocused() || this.view.isHovered()) {
                    this.view.setTranslationZ(hoveredFocusedTranslationZ);
                } else {
                    this.view.setTranslationZ(0.0f);
                }
            } else {
                this.view.setElevation(0.0f);
                this.view.setTranslationZ(0.0f);
            }
        }
    }

    @Override
    public void onPaddingUpdated() {
    }

    @Override
    public void getShadowPadding(Rect rect) {
        if (this.host.isCompatPaddingEnabled()) {
            // Worked case: elevation 6 and pressed Z 6 give a max shadow of 12, so vertical
            // padding is ceil(1.5 × 12) = 18, while horizontal padding comes from ShadowMath with
            // half the size as radius. Left equals right and top equals bottom.
            float radius = this.host.getSizeDimension() / 2.0f;
            float maxShadowSize = getElevation() + this.pressedTranslationZ;
            int hPadding = (int) Math.ceil(ShadowMath.calculateHorizontalPadding(maxShadowSize, radius, false));
            int vPadding = (int) Math.ceil(1.5f * maxShadowSize);
            rect.set(hPadding, vPadding, hPadding, vPadding);
            return;
        }
        rect.set(0, 0, 0, 0);
    }

    /**
     * Elevation is set instantly while translationZ animates over 100 ms alongside it, both under
     * the shared interpolator.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this.view, "elevation", elevation).setDuration(0L)).with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, translationZ).setDuration(100L));
        set.setInterpolator(animInterpolator);
        return set;
    }
}
