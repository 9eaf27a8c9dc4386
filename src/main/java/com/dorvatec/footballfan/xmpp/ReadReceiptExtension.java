package com.dorvatec.footballfan.xmpp;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Tells the sender that the message with the given id was read: &lt;read xmlns="urn:xmpp:read"
 * id="..."/&gt;.
 */
public class ReadReceiptExtension implements PacketExtension {

    public static final String ELEMENT = "read";
    public static final String NAMESPACE = "urn:xmpp:read";

    private String id;

    public ReadReceiptExtension(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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
        xml.optAttribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }

    /**
     * Parses the read element of an incoming message.
     */
    public static class Provider extends EmbeddedExtensionProvider {

        @Override
        protected PacketExtension createReturnExtension(String currentElement, String currentNamespace,
                                                        Map<String, String> attributeMap,
                                                        List<? extends PacketExtension> content) {
            return new ReadReceiptExtension(attributeMap.get("id"));
        }
    }
}
