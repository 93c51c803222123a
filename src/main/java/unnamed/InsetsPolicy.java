package unnamed;

/**
 * Decides the top window inset a view is given (e.g. less the height a bar already covers).
 */
public interface InsetsPolicy {
    int adjustTopInset(int topInset);
}
