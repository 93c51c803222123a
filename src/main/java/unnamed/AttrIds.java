/*
 * Holds named int constants and nothing else: no methods and no mutable state, and every member is
 * static.
 */
package unnamed;

public final class AttrIds {
    /**
     * Unlike the rest, alpha is a blank final assigned in the static block, so it is not a
     * constant expression: users read the field at run time, and it can't serve as a switch case
     * label.
     */
    public static final int alpha;
    public static final int font = 2130968829;
    public static final int fontProviderAuthority = 2130968831;
    public static final int fontProviderCerts = 2130968832;
    public static final int fontProviderFetchStrategy = 2130968833;
    public static final int fontProviderFetchTimeout = 2130968834;
    public static final int fontProviderPackage = 2130968835;
    public static final int fontProviderQuery = 2130968836;
    public static final int fontStyle = 2130968837;
    public static final int fontVariationSettings = 2130968838;
    public static final int fontWeight = 2130968839;
    public static final int ttcIndex = 2130969168;

    static {
        alpha = 2130968615;
    }
}
