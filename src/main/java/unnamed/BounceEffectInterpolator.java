package unnamed;

import android.view.animation.Interpolator;

/**
 * A damped spring: overshoots and settles at 1, fading with amplitude and swinging with frequency.
 */
public class BounceEffectInterpolator implements Interpolator {
    public final double amplitude;
    public final double frequency;

    public BounceEffectInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
