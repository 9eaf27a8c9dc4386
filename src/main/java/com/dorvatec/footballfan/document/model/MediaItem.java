package com.dorvatec.footballfan.document.model;

/**
 * A MediaStore row: its id, the title it was listed under and the file path.
 */
public class MediaItem {

    protected int id;
    protected String name;
    protected String path;

    public MediaItem(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
