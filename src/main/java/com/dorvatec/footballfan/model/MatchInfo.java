package com.dorvatec.footballfan.model;

/**
 * A row of the message table, as DatabaseHelper reads it for the pending queue and the message
 * info screen. The accessors keep the names their callers use; each field is named after the
 * column it holds.
 */
public class MatchInfo {

    // jid
    private String jid;
    // message
    private String message;
    // type
    private int type;
    // message_live_url
    private String liveUrl;
    // message_id
    private String messageId;
    // media_url
    private String mediaUrl;
    // message_status
    private int messageStatus;
    // time
    private long messageTime;
    // message_caption
    private String caption;
    // chattype: 1 chat, 2 banter, 3 fan update, 4 group
    private int chatType;
    // banternickname
    private String banterNickname;
    // latitude
    private double latitude;
    // longitude
    private double longitude;
    // address
    private String address;
    // sent as reply_mediaurl
    private String replyMediaUrl;
    // reply_messageid
    private String replyMessageId;
    // reply_messagetype
    private int replyMessageType;
    // reply_sender
    private String replySender;
    // reply_message
    private String replyMessage;
    // message_thumb_live_url
    private String thumbLiveUrl;
    // relatedteam
    private int relatedTeam;

    public String getMatchId() {
        return jid;
    }

    public void setMatchId(String jid) {
        this.jid = jid;
    }

    public String getHomeTeam() {
        return message;
    }

    public void setHomeTeam(String message) {
        this.message = message;
    }

    public int getRound() {
        return type;
    }

    public void setRound(int type) {
        this.type = type;
    }

    public String getVenue() {
        return liveUrl;
    }

    public void setVenue(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getAwayTeam() {
        return messageId;
    }

    public void setAwayTeam(String messageId) {
        this.messageId = messageId;
    }

    public String getTime() {
        return mediaUrl;
    }

    public void setTime(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getHomeScore() {
        return messageStatus;
    }

    public void setHomeScore(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public long getTimestamp() {
        return messageTime;
    }

    public void setTimestamp(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getStatus() {
        return caption;
    }

    public void setStatus(String caption) {
        this.caption = caption;
    }

    public int getAwayScore() {
        return chatType;
    }

    public void setAwayScore(int chatType) {
        this.chatType = chatType;
    }

    public String getReferee() {
        return banterNickname;
    }

    public void setReferee(String banterNickname) {
        this.banterNickname = banterNickname;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return address;
    }

    public void setCity(String address) {
        this.address = address;
    }

    public String getLeague() {
        return replyMediaUrl;
    }

    public void setLeague(String replyMediaUrl) {
        this.replyMediaUrl = replyMediaUrl;
    }

    public String getSeason() {
        return replyMessageId;
    }

    public void setSeason(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    public int getAttendance() {
        return replyMessageType;
    }

    public void setAttendance(int replyMessageType) {
        this.replyMessageType = replyMessageType;
    }

    public String getCountry() {
        return replySender;
    }

    public void setCountry(String replySender) {
        this.replySender = replySender;
    }

    public String getStadium() {
        return replyMessage;
    }

    public void setStadium(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getDate() {
        return thumbLiveUrl;
    }

    public void setDate(String thumbLiveUrl) {
        this.thumbLiveUrl = thumbLiveUrl;
    }

    public int getDuration() {
        return relatedTeam;
    }

    public void setDuration(int relatedTeam) {
        this.relatedTeam = relatedTeam;
    }
}
