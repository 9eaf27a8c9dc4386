package com.dorvatec.footballfan.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the &lt;location xmlns="jabber:client"&gt; element of an incoming message into a
 * LocationData.
 */
public class LocationProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        LocationData location = new LocationData();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String element = parser.getName();
                String text = parser.nextText();
                if (element.equals("name")) {
                    location.setName(text);
                } else if (element.equals("address")) {
                    location.setAddress(text);
                } else if (element.equals("latitude")) {
                    location.setLatitude(Double.parseDouble(text));
                } else if (element.equals("longitude")) {
                    location.setLongitude(Double.parseDouble(text));
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(LocationData.ELEMENT)) {
                done = true;
            }
        }
        return location;
    }
}
