package com.dorvatec.footballfan.model;

/**
 * A row of the contact table, as DatabaseHelper.getContacts reads it. Callers use only the two
 * team ids.
 */
public class PickerConfig {

    // _id
    private int rowId;
    // jid
    private String jid;
    // banternickname
    private String banterNickname;
    // contactno
    private String contactNo;
    // nickname
    private String nickname;
    // hasapp
    private int hasApp;
    // status
    private String status;
    // canjoin
    private int canJoin;
    // contacttype
    private int contactType;
    // isadmin
    private int isAdmin;
    // ischatavailable
    private int chatAvailable;
    // supportteam
    private int supportTeam;
    // opponentteam
    private int opponentTeam;
    // share_info
    private int shareInfo;

    public void setMaxCount(int rowId) {
        this.rowId = rowId;
    }

    public void setTitle(String jid) {
        this.jid = jid;
    }

    public void setMessage(String banterNickname) {
        this.banterNickname = banterNickname;
    }

    public void setLabel(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setHint(String nickname) {
        this.nickname = nickname;
    }

    public void setWidth(int hasApp) {
        this.hasApp = hasApp;
    }

    public void setCode(String status) {
        this.status = status;
    }

    public void setSpacing(int canJoin) {
        this.canJoin = canJoin;
    }

    public void setHeight(int contactType) {
        this.contactType = contactType;
    }

    public void setMargin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setPadding(int chatAvailable) {
        this.chatAvailable = chatAvailable;
    }

    /**
     * The team the contact supports; 0 when none.
     */
    public int getTeam1Id() {
        return supportTeam;
    }

    public void setTextSize(int supportTeam) {
        this.supportTeam = supportTeam;
    }

    /**
     * The contact's opponent team; 0 when none.
     */
    public int getTeam2Id() {
        return opponentTeam;
    }

    public void setColor(int opponentTeam) {
        this.opponentTeam = opponentTeam;
    }

    public void setGravity(int shareInfo) {
        this.shareInfo = shareInfo;
    }
}
