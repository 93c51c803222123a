package unnamed;

public final class ShadowMath {
    private static final double COS_45 = Math.cos(Math.toRadians(45));

    /**
     * With addPaddingForCorners the part of a rounded corner that the shadow reaches past is added.
     */
    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize;
    }
}
