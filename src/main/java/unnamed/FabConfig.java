package unnamed;

import android.graphics.drawable.Drawable;

/**
 * What a FabImplBase starts from: the button's background and its elevations.
 */
public class FabConfig {
    public Drawable shadowDrawable;
    public float elevation;
    public float hoveredFocusedTranslationZ;
    public float pressedTranslationZ;
}
