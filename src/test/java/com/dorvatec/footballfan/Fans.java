package com.dorvatec.footballfan;

import android.content.Context;

import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;

/**
 * Test side: fans with a finished profile (a UK mobile number made from the user name, so each
 * test has numbers of its own), registered through the app (ServerAccounts); the phone of
 * another fan is a Phones.Peer.
 */
public final class Fans {

    public static final String DOMAIN = "chat.service.example";

    private Fans() {
    }

    /**
     * The number in international form: "+" and the user name ("4470" and nine digits).
     */
    public static String mobileWithCc(String username) {
        return "+" + username;
    }

    /**
     * The number as a UK phone book keeps it: "0" in place of the country code 44.
     */
    public static String localNumber(String username) {
        return "0" + username.substring(2);
    }

    /**
     * The profile that teamsave saves, as onboarding leaves it: the name, the primary team (and
     * the followed ones) and the mobile number. The app's user saves it through
     * XmppManager.sendApiRequest, another fan through Phones.Peer.api.
     */
    public static JSONObject profile(String username, String name, int primaryTeam, int... followed) throws Exception {
        JSONObject profile = new JSONObject().put("username", username).put("name", name)
                .put("primaryteam", primaryTeam).put("countrycode", 44)
                .put("mobile", username.substring(2)).put("mobilewithcc", mobileWithCc(username));
        for (int i = 0; i < followed.length; i++) {
            profile.put("followedteam" + (i + 1), followed[i]);
        }
        return profile;
    }

    /**
     * Registers a fan through the app, saves the profile (primary team 1) and logs out again, as
     * after the sign-up; the app's credentials stay those of this fan, so ServerAccounts.connect
     * logs it in (and runs XmppManager.initialise).
     */
    public static String register(Context context) throws Exception {
        String username = ServerAccounts.register(context);
        XmppManager.getInstance(context).sendApiRequest("teamsave", profile(username, "Fan " + username, 1));
        XmppManager.getInstance(context).disconnect();
        return username;
    }
}
