/*
 * Turns a button's ripple ColorStateList into a two-entry list for a ripple drawable: one color
 * for selected, one for everything else, each taken from the matching pressed state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public final class RippleColorUtils {
    private static final int[] selectedPressed = {android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] pressed = {android.R.attr.state_pressed};

    /**
     * A RippleDrawable's color: the pressed color (selected or not) with its alpha doubled, because
     * the framework ripple draws at half alpha.
     */
    public static ColorStateList toRippleColor(ColorStateList rippleColor) {
        // ColorStateList uses the first set that matches, and the empty StateSet.NOTHING matches
        // any state, so it must stay last.
        int[][] states = {{android.R.attr.state_selected}, StateSet.NOTHING};
        int[] colors = {colorFor(rippleColor, selectedPressed), colorFor(rippleColor, pressed)};
        return new ColorStateList(states, colors);
    }

    private static int colorFor(ColorStateList rippleColor, int[] state) {
        int color = rippleColor != null ? rippleColor.getColorForState(state, rippleColor.getDefaultColor()) : Color.TRANSPARENT;
        // For example, a pressed alpha of 96 becomes 192, while 144 would double to 288 and is
        // capped at 255. A null list gives transparent.
        return ColorUtils.setAlphaComponent(color, Math.min(2 * Color.alpha(color), 255));
    }
}
