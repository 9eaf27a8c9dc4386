package com.dorvatec.footballfan.model;

/**
 * A news category tab. selected is 1 for the chosen category and 0 for the others.
 */
public class NewsCategory {

    private int id;
    private String name;
    private int selected;

    public NewsCategory(int id, String name, int selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
