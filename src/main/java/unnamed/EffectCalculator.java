package unnamed;

import android.graphics.Bitmap;

import com.renviro.photomotion.PhotoMotion_Model.Point;

/**
 * The loop: over one duration each motion point travels from its start to the end of its arrow.
 * Two frames half a loop apart are cross-faded with getAlpha, which is 0 at the loop's ends and
 * full in its middle, so the jump from the end back to the start is never seen.
 */
public class EffectCalculator {
    public static EffectCalculator instance;

    public static EffectCalculator getInstance() {
        if (instance == null)
            instance = new EffectCalculator();
        return instance;
    }

    /** The renderer's moving layer with every cell moved by its points' displacement at timeMs. */
    public Bitmap renderFrame(BitmapRenderer renderer, int durationMs, int fps, float timeMs, Bitmap.Config config) {
        float progress = (timeMs % durationMs) / durationMs;
        for (Point p : renderer.points) {
            if (!p.fixed)
                p.setTarget(p.x + (p.endX - p.x) * progress, p.y + (p.endY - p.y) * progress);
        }
        return renderer.draw(renderer.bitmap, config, true);
    }

    public int getAlpha(int durationMs, float timeMs) {
        return Math.round(255 * (1 - Math.abs(2 * (timeMs % durationMs) / durationMs - 1)));
    }
}
