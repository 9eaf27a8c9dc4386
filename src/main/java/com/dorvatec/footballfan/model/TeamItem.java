package com.dorvatec.footballfan.model;

/**
 * A team of the myteam table, as DatabaseHelper.getMyTeams reads it.
 */
public class TeamItem {

    // set by MyTeamAdapter2 when the team is the primary or a followed one
    public boolean selected;

    // _id
    private int rowId;
    // teamid
    private int teamId;
    // teamname
    private String name;
    // teamlogo
    private String logo;
    // header rows of a sectioned list; team rows are built with false
    private boolean header;

    public void setRank(int rowId) {
        this.rowId = rowId;
    }

    public int getId() {
        return teamId;
    }

    public void setPoints(int teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The team logo URL.
     */
    public String getCode() {
        return logo;
    }

    public void setCode(String logo) {
        this.logo = logo;
    }

    public boolean isHeader() {
        return header;
    }

    public void setExpanded(boolean header) {
        this.header = header;
    }
}
