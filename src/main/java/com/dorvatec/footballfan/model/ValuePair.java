package com.dorvatec.footballfan.model;

/**
 * A key and its value; AvatarFetchTask returns the nickname with the avatar link.
 */
public class ValuePair {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
