package com.dorvatec.footballfan.model;

/**
 * What XmppManager.getContactInfo finds for a jid: its display name and roster type (0 none,
 * 1 "to").
 */
public class QueryParams {

    private String jid;
    private String name;
    private int type;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
