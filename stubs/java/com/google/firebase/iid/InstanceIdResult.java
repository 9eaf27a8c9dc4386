// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid, not served): the result of
// FirebaseInstanceId.getInstanceId, holding the push token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
