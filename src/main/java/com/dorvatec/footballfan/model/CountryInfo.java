package com.dorvatec.footballfan.model;

/**
 * A room or a room member. DatabaseHelper's room queries (and the leave dialogs) fill the room
 * jid, its nickname and the admin flag; getRoomUsers fills a member's jid and nickname.
 */
public class CountryInfo {

    // room nickname
    private String nickname;
    // room jid
    private String jid;
    // member jid
    private String userJid;
    // member nickname
    private String userNickname;
    // isadmin for rooms read from the database; the leave dialogs delete selected rooms
    private boolean selected;

    public CountryInfo() {
    }

    public CountryInfo(String nickname, String jid, boolean selected) {
        this.nickname = nickname;
        this.jid = jid;
        this.selected = selected;
    }

    public String getCode() {
        return nickname;
    }

    public void setCode(String nickname) {
        this.nickname = nickname;
    }

    public String getJid() {
        return jid;
    }

    public void setDialCode(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return userJid;
    }

    public void setName(String userJid) {
        this.userJid = userJid;
    }

    public void setSortName(String userNickname) {
        this.userNickname = userNickname;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
