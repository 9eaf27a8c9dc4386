package com.dorvatec.footballfan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message to forward. Parcelable because ForwardFanUpdateActivity reads the list from its
 * "Data" extra.
 */
public class ForwardItem implements Parcelable {

    // message type, as MessageTable's type checks read it
    private int type;
    private String message;
    private double latitude;
    private double longitude;
    private String address;
    private String liveUrl;
    private String mediaUrl;
    private String thumbLiveUrl;

    protected ForwardItem(Parcel in) {
        type = in.readInt();
        message = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        liveUrl = in.readString();
        mediaUrl = in.readString();
        thumbLiveUrl = in.readString();
    }

    public static final Creator<ForwardItem> CREATOR = new Creator<ForwardItem>() {
        @Override
        public ForwardItem createFromParcel(Parcel in) {
            return new ForwardItem(in);
        }

        @Override
        public ForwardItem[] newArray(int size) {
            return new ForwardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(message);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(liveUrl);
        dest.writeString(mediaUrl);
        dest.writeString(thumbLiveUrl);
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getThumbLiveUrl() {
        return thumbLiveUrl;
    }
}
