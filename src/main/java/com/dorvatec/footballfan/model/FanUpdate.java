package com.dorvatec.footballfan.model;

import java.io.Serializable;

/**
 * One fan update (post). Counts, ids and user fields come from the outer feed element, content
 * fields from its nested "message" JSON. Serializable because it goes to the edit screen as an
 * Intent extra.
 */
public class FanUpdate implements Serializable {

    private int commentCount;
    private int relatedTeam;
    private int likeCount;
    private int id;
    private long time;
    private String username;
    private String avatar;
    private String caption;
    private String title;
    private String type;
    private String value;
    private String thumbLink;
    private boolean liked;
    // 0 not on disk, 1 download in progress, 2 complete on disk
    private int downloadStatus;
    private String subType;
    private String nickname;

    public FanUpdate(int commentCount, int relatedTeam, int likeCount, int id, long time, String username,
                     String avatar, String caption, String title, String type, String value, String thumbLink,
                     boolean liked, int downloadStatus, String subType, String nickname) {
        this.commentCount = commentCount;
        this.relatedTeam = relatedTeam;
        this.likeCount = likeCount;
        this.id = id;
        this.time = time;
        this.username = username;
        this.avatar = avatar;
        this.caption = caption;
        this.title = title;
        this.type = type;
        this.value = value;
        this.thumbLink = thumbLink;
        this.liked = liked;
        this.downloadStatus = downloadStatus;
        this.subType = subType;
        this.nickname = nickname;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getRelatedTeam() {
        return relatedTeam;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCaption() {
        return caption;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * The text, or the media URL for image and video updates; once the file is on disk the
     * details screen replaces the URL with the local path.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getThumbLink() {
        return thumbLink;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getSubType() {
        return subType;
    }

    public String getNickname() {
        return nickname;
    }
}
