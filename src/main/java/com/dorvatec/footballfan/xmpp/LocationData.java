package com.dorvatec.footballfan.xmpp;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A place sent with a message as &lt;location xmlns="jabber:client"&gt; (read back by
 * LocationProvider). It also travels in intents, and a message row gives it back through the
 * "message", "address", "latitude" and "longitude" columns.
 */
public class LocationData implements PacketExtension, Parcelable {

    public static final String ELEMENT = "location";
    public static final String NAMESPACE = "jabber:client";

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public LocationData() {
    }

    public LocationData(String name, double latitude, double longitude, String address) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public LocationData(String name, String address, double latitude, double longitude) {
        this(name, latitude, longitude, address);
    }

    /**
     * The cursor must be positioned on a message row.
     */
    public LocationData(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("message")),
                cursor.getDouble(cursor.getColumnIndex("latitude")),
                cursor.getDouble(cursor.getColumnIndex("longitude")),
                cursor.getString(cursor.getColumnIndex("address")));
    }

    private LocationData(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngelBracket();
        xml.optElement("name", name);
        xml.optElement("address", address);
        xml.element("latitude", Double.toString(latitude));
        xml.element("longitude", Double.toString(longitude));
        xml.closeElement(this);
        return xml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };
}
