package com.dorvatec.footballfan.model;

/**
 * A downloaded image or video message of a chat, as the media gallery pages through them.
 */
public class CountryLabel {

    // message_id
    private String messageId;
    // message_caption
    private String caption;
    // local media path, or the live URL when the file is gone
    private String mediaUrl;

    public String getName() {
        return messageId;
    }

    public void setName(String messageId) {
        this.messageId = messageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setSymbol(String caption) {
        this.caption = caption;
    }

    public String getCode() {
        return mediaUrl;
    }

    public void setCode(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
