package com.dorvatec.footballfan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;

/**
 * Watches the contacts provider from a background handler thread.
 */
public class ContactWatchService extends Service {

    private Looper looper;
    private ContactChangeHandler handler;

    private void registerContactObserver(){
        try {
            // Passing true also reports changes to URIs beneath CONTENT_URI.
            getApplication().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    true,
                    new ContactsObserver(
                            new Handler(),
                            getApplicationContext()
                    )
            );
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private final class ContactChangeHandler extends Handler {
        ContactChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            try {
                // This runs on the handler thread, so the new Handler() given to the observer is
                // bound to that thread's looper.
                registerContactObserver();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new ContactChangeHandler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
