// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not
// served). Plain: no push service delivers here; the start or a test hands a RemoteMessage to
// onMessageReceived of the app's service, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called with a new push token.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
