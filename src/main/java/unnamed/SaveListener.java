package unnamed;

/**
 * Listener of a video save. The editor's SaveCallback implements it; the save task reaches the
 * callback's own members (showError, activity) through a cast.
 */
public interface SaveListener {
}
