package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The button a FabImplBase works on, reached through Material's public API only.
 */
public class FabHost {
    public final FloatingActionButton button;

    public FabHost(FloatingActionButton button) {
        this.button = button;
    }

    public boolean isCompatPaddingEnabled() {
        return button.getUseCompatPadding();
    }

    /** Material's button keeps its own background: it logs and ignores a custom one. */
    public void setBackgroundDrawable(Drawable drawable) {
        button.setBackgroundDrawable(drawable);
    }

    /** The button's measured size without its shadow padding. */
    public int getSizeDimension() {
        Rect content = new Rect();
        button.getMeasuredContentRect(content);
        return content.width();
    }
}
