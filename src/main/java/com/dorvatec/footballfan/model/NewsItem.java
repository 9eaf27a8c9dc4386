package com.dorvatec.footballfan.model;

import java.io.Serializable;

/**
 * One news feed entry. Serializable because the feed passes it to the detail screen as an Intent
 * extra.
 */
public class NewsItem implements Serializable {

    private int commentCount;
    private int likeCount;
    private int catId;
    private int feedId;
    private int id;
    private long time;
    private String description;
    private String title;
    private String type;
    private String source;
    // the feed's "urls" value, the image shown on the card
    private String imageUrl;
    private String credit;
    private boolean liked;

    public NewsItem(int commentCount, int likeCount, int catId, int feedId, int id, long time, String description,
                    String title, String type, String source, String imageUrl, String credit, boolean liked) {
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.catId = catId;
        this.feedId = feedId;
        this.id = id;
        this.time = time;
        this.description = description;
        this.title = title;
        this.type = type;
        this.source = source;
        this.imageUrl = imageUrl;
        this.credit = credit;
        this.liked = liked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
