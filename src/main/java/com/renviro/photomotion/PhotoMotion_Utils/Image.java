package com.renviro.photomotion.PhotoMotion_Utils;

/** One picture of an album: timestamp is its media store id, displayName its file path. */
public class Image {
    public long timestamp;
    public String name;
    public String displayName;
    public boolean selected;

    public Image(long timestamp, String name, String displayName, boolean selected) {
        this.timestamp = timestamp;
        this.name = name;
        this.displayName = displayName;
        this.selected = selected;
    }
}
