package com.renviro.photomotion.PhotoMotion_Utils;

/** One picture of an album: its media store id, name and file path. */
public class Image {
    public long id;
    public String name;
    public String path;
    public boolean selected;

    public Image(long id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }
}
