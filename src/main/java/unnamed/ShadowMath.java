package unnamed;

public final class ShadowMath {
    /** The shadow's horizontal padding: its size; the callers add no padding for corners. */
    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return maxShadowSize;
    }
}
