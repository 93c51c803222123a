package unnamed;

/** What a screen that loads behind a read permission answers. */
public interface PermissionCallback {
    void onMessage(String message);

    void hideProgress();

    void requestLoad();
}
