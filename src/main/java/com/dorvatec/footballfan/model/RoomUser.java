package com.dorvatec.footballfan.model;

/**
 * A member of a banter or group room, from the getbanterroomusers reply.
 */
public class RoomUser {

    // position in the reply
    private int index;
    // the member's banter nickname
    private String nickname;
    // the reply's "username", the member's jid
    private String jid;
    // supportteam
    private int teamId;
    private String status;
    private String avatar;
    private String email;
    private String contactNo;
    // "active", "inactive" or "blocked"
    private String userStatus;
    private boolean admin;

    public RoomUser(int index, String nickname, String jid, int teamId, String status, String avatar,
                    String email, String contactNo, String userStatus, boolean admin) {
        this.index = index;
        this.nickname = nickname;
        this.jid = jid;
        this.teamId = teamId;
        this.status = status;
        this.avatar = avatar;
        this.email = email;
        this.contactNo = contactNo;
        this.userStatus = userStatus;
        this.admin = admin;
    }

    public String getUsername() {
        return nickname;
    }

    public String getJid() {
        return jid;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getStatus() {
        return status;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public boolean isAdmin() {
        return admin;
    }
}
