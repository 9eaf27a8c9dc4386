/*
 * Loads the logged-in user's own vCard in the background and returns its avatar field paired with
 * the nickname from preferences, delivered to the callback through ListenerTask.
 */
package com.dorvatec.footballfan.task;

import android.content.Context;

import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.model.ValuePair;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class AvatarFetchTask extends ListenerTask<Void, Void, ValuePair> {

    public AvatarFetchTask(ApiResult.Callback listener, Context context) {
        super(listener, context);

    }

    /**
     * The pair's value is null when there is no vCard or no avatar field. An authentication
     * failure becomes a failure result. A context that is already gone yields null, which
     * deliverResult ignores.
     */
    protected ApiResult<ValuePair> fetchAvatar(Void... params) {

        Context context = getContext();
        String avatar = null;
        if (context != null) {
            try {
                String mobileNo = AppPreferences.getUsername(context);
                VCard vCard = XmppManager.getInstance(context).getOwnVCard();

                if (vCard != null) {
                    String avtar = vCard.getField("avatar");
                    if (avtar != null) {
                        avatar = avtar;
                    }
                }
                ValuePair valuePair = new ValuePair();
                valuePair.setValue(avatar);
                // The key is the nickname from preferences, which ChangePasswordTask fills from
                // fetchNickname.
                valuePair.setKey(AppPreferences.getNickname(context));

                return ApiResult.success(valuePair);
            } catch (SaslAuthException e) {
                return ApiResult.failure(e);
            }
        }
        return null;
    }

    @Override
    protected ApiResult<ValuePair> doInBackground(Void... params) {
        return fetchAvatar(params);
    }

}
