package unnamed;

/** Told the name of the album tapped in the album list. */
public interface AlbumClickListener {
    void onAlbumClick(String name);
}
