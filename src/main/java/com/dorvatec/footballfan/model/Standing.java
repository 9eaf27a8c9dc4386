package com.dorvatec.footballfan.model;

/**
 * An entry of the navigation drawer: its title and icon.
 */
public class Standing {

    private String name;
    private int iconResId;

    public Standing(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    /**
     * The drawable resource of the entry's icon.
     */
    public int getRank() {
        return iconResId;
    }
}
