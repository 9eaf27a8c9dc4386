package com.dorvatec.footballfan.model;

/**
 * A search radius for find-a-fan: the miles sent to the server and the label shown.
 */
public class RangeOption {

    private int miles;
    private String label;

    public RangeOption(int miles, String label) {
        this.miles = miles;
        this.label = label;
    }

    public int getMiles() {
        return miles;
    }

    public String getLabel() {
        return label;
    }
}
