package unnamed;

/** One picture folder (media store bucket) of the in-app gallery: its name and its cover picture's path. */
public class Album {
    public String name;
    public String coverPath;

    public Album(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }
}
