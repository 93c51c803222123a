package unnamed;

public final class StringUtils {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
