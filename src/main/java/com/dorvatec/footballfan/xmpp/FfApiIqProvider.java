package com.dorvatec.footballfan.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The IQ exchanged with the ffapi component: &lt;query xmlns="jabber:iq:ffapi"&gt; holding a
 * data form, the request form in a get reply, the answered form in a set, and the result form in
 * its reply.
 */
public class FfApiIqProvider extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "jabber:iq:ffapi";

    private DataForm form;

    public FfApiIqProvider(DataForm form) {
        this.form = form;
    }

    /**
     * Null when the query carried no form.
     */
    public DataForm getForm() {
        return form;
    }

    @Override
    public CharSequence getChildElementXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(ELEMENT).xmlnsAttribute(NAMESPACE).rightAngelBracket();
        if (form != null) {
            xml.append(form.toXML());
        }
        xml.closeElement(ELEMENT);
        return xml;
    }

    /**
     * Parses the component's reply, so that its form reaches FormRequest whole.
     */
    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            DataForm form = null;
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals(DataForm.ELEMENT)
                        && parser.getNamespace().equals(DataForm.NAMESPACE)) {
                    form = (DataForm) new DataFormProvider().parseExtension(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT)) {
                    done = true;
                }
            }
            return new FfApiIqProvider(form);
        }
    }
}
