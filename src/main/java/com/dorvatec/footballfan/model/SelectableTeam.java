package com.dorvatec.footballfan.model;

/**
 * A team of one category in the team filter list; checked mirrors the myteam multicheck column.
 */
public class SelectableTeam {

    public boolean checked;

    private String name;
    private int id;
    private String logo;

    public SelectableTeam(boolean checked, String name, int id, String logo) {
        this.checked = checked;
        this.name = name;
        this.id = id;
        this.logo = logo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    /**
     * The team id.
     */
    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }
}
