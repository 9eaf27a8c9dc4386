package com.dorvatec.footballfan.model;

/**
 * An OTP gateway: its id and display name.
 */
public class Tag {

    private int id;
    private String label;

    public Tag(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * The gateway id: 1 sends an SMS from the device, 2 has the server send the OTP.
     */
    public int getCount() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
