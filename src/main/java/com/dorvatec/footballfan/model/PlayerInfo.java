package com.dorvatec.footballfan.model;

/**
 * A nearby fan from the getnearbyusers reply.
 */
public class PlayerInfo {

    private String nickname;
    // the fan's jid
    private String username;
    private String distance;
    private String avatar;
    private String mobileWithCc;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNationality() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getBirthDate() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobileWithCc() {
        return mobileWithCc;
    }

    public void setMobileWithCc(String mobileWithCc) {
        this.mobileWithCc = mobileWithCc;
    }
}
