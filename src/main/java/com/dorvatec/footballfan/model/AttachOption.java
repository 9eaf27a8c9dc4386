package com.dorvatec.footballfan.model;

/**
 * A row of the attach bottom sheet: a string resource and a drawable resource.
 */
public class AttachOption {

    private int title;
    private int iconResId;

    public AttachOption(int title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public int getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
