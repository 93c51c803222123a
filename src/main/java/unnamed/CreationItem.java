package unnamed;

/**
 * One saved file in the saved-work list.
 */
public class CreationItem {
    public String path;

    public CreationItem(String path) {
        this.path = path;
    }
}
