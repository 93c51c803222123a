package unnamed;

/** Told the file path of the picture tapped in an album. */
public interface ImageClickListener {
    void onImageSelected(String path);
}
