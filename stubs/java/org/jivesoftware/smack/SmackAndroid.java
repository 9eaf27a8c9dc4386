// Stand-in for org.jivesoftware.smack.SmackAndroid (smack-android, not served). Plain: the host's
// Smack needs no Android set-up, so init only hands back the one instance and onDestroy has
// nothing to undo.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    /**
     * Returns the one instance; the context is not needed here.
     */
    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }

    public void onDestroy() {
    }
}
