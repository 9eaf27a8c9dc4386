package com.dorvatec.footballfan.xmpp;

import android.content.Context;

import com.dorvatec.footballfan.SaslAuthException;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * The vcard-temp profiles. The account's own vCard holds the fields that other fans and the
 * server read: "name", "status", "avatar" (a link), "readreciept" ("Yes"/"No") and the privacy
 * levels "lastseen", "profilephoto", "profilemobile", "profileemail" and "profilestatus" (strings
 * of R.array.privacy_levels). Each setter loads the vCard, changes one field and saves it whole.
 */
public class VCardManager {

    private XMPPConnection connection;

    public VCardManager(Context context, XMPPConnection connection) {
        this.connection = connection;
    }

    public VCard getOwnVCard() throws SaslAuthException {
        VCard vCard = new VCard();
        try {
            vCard.load(connection);
        } catch (XMPPException.XMPPErrorException e) {
            // none saved yet: the account's vCard starts empty
            if (!"item-not-found".equals(e.getXMPPError().getCondition())) {
                throw new SaslAuthException(e);
            }
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
        return vCard;
    }

    public VCard getVCardOf(String user) throws SaslAuthException {
        VCard vCard = new VCard();
        try {
            vCard.load(connection, user);
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
        return vCard;
    }

    public String getNickname() throws SaslAuthException {
        return getOwnVCard().getField("name");
    }

    public String getStatus() throws SaslAuthException {
        return getOwnVCard().getField("status");
    }

    public String getAvatar() throws SaslAuthException {
        return getOwnVCard().getField("avatar");
    }

    /**
     * The display name.
     */
    public void setNickname(String name) throws SaslAuthException {
        saveField("name", name);
    }

    public void setStatus(String status) throws SaslAuthException {
        saveField("status", status);
    }

    public void setAvatar(String link) throws SaslAuthException {
        saveField("avatar", link);
    }

    /**
     * Whether read receipts are sent, "Yes" or "No".
     */
    public void setReadReceipt(String readReceipt) throws SaslAuthException {
        saveField("readreciept", readReceipt);
    }

    /**
     * Who sees the last seen time.
     */
    public void setPrivacyLevel(String privacyLevel) throws SaslAuthException {
        saveField("lastseen", privacyLevel);
    }

    /**
     * Who sees the profile photo.
     */
    public void setPhotoPrivacy(String privacyLevel) throws SaslAuthException {
        saveField("profilephoto", privacyLevel);
    }

    /**
     * Who sees the mobile number.
     */
    public void setMobilePrivacy(String privacyLevel) throws SaslAuthException {
        saveField("profilemobile", privacyLevel);
    }

    /**
     * Who sees the mobile number, which is the JID's user part.
     */
    public void setJidPrivacy(String privacyLevel) throws SaslAuthException {
        saveField("profilemobile", privacyLevel);
    }

    /**
     * Who sees the e-mail address.
     */
    public void setProfileEmail(String privacyLevel) throws SaslAuthException {
        saveField("profileemail", privacyLevel);
    }

    /**
     * Who sees the status text.
     */
    public void setProfileStatus(String privacyLevel) throws SaslAuthException {
        saveField("profilestatus", privacyLevel);
    }

    private void saveField(String field, String value) throws SaslAuthException {
        VCard vCard = getOwnVCard();
        vCard.setField(field, value);
        try {
            vCard.save(connection);
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
    }
}
