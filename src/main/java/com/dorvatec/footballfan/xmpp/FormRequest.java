package com.dorvatec.footballfan.xmpp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;

/**
 * Talks to the ffapi component: fetches its request form (an IQ get), and submits the answered
 * form (an IQ set) for the result form. Each call waits for the reply up to the connection's
 * reply timeout.
 */
public class FormRequest {

    private XMPPConnection connection;

    public FormRequest(XMPPConnection connection) {
        this.connection = connection;
    }

    public Form getForm(String component) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return new Form(request(IQ.Type.GET, component, null).getForm());
    }

    public FormResponse send(Form answer, String component) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return new FormResponse(request(IQ.Type.SET, component, answer.getDataFormToSend()).getForm());
    }

    private FfApiIqProvider request(IQ.Type type, String component, DataForm form)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException {
        FfApiIqProvider query = new FfApiIqProvider(form);
        query.setType(type);
        query.setTo(component);
        return (FfApiIqProvider) connection.createPacketCollectorAndSend(query).nextResultOrThrow();
    }
}
