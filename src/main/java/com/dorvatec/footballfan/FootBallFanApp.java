/*
 * Application class that sets up app-wide libraries and routes app-level broadcasts to full-screen
 * flows. onCreate installs Crashlytics, night mode, the emoji provider, the activity lifecycle
 * router and the video compressor. It then registers five receivers with LocalBroadcastManager and
 * one system receiver for shutdown. Maintenance and update broadcasts open
 * UpdateMaintenanceActivity. Profile broadcasts open NewProfileActivity or SignupTeamActivity, but
 * only while an activity is resumed and the target is not already on top. Each screen opened this
 * way replaces the whole task. onTerminate clears the stored fan update, sends an unavailable
 * presence and stops both services.
 */
package com.dorvatec.footballfan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.dorvatec.footballfan.emojinew.EmojiManager;
import com.dorvatec.footballfan.emojinew.EmojiProviderImpl;
import com.dorvatec.footballfan.service.ContactWatchService;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.ActivityLifecycleRouter;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.video.compressor.VideoCompressor;
import com.dorvatec.footballfan.xmpp.XmppManager;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class FootBallFanApp extends MultiDexApplication {
    private static final String TAG = "FootBallFanApp";


    /**
     * The maintenance and update receivers both call openMaintenance, so two different actions
     * lead to the same screen.
     */
    private final BroadcastReceiver maintenanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openMaintenance();
        }

    };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openMaintenance();
        }

    };

    /**
     * This receiver has two guards. It skips when NewProfileActivity is already the top activity,
     * so repeated broadcasts do not restart it. It acts only when ActivityLifecycleRouter reports
     * a resumed activity.
     */
    private final BroadcastReceiver mobileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActivityOnTop(NewProfileActivity.class)) {
                if (ActivityLifecycleRouter.hasResumedActivity()) {
                    openNewProfile();
                }
            }
        }

    };

    /**
     * This receiver uses the same two guards as the mobile receiver but targets
     * SignupTeamActivity. profileReceiver below does the same work for a different action.
     */
    private final BroadcastReceiver profileMobileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActivityOnTop(SignupTeamActivity.class)) {
                if (ActivityLifecycleRouter.hasResumedActivity()) {
                    openSignup();
                }
            }
        }

    };

    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActivityOnTop(SignupTeamActivity.class)) {
                if (ActivityLifecycleRouter.hasResumedActivity()) {
                    openSignup();
                }
            }
        }

    };

    /**
     * The traffic counters start again at each boot, so the totals are kept just before it.
     */
    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TrafficStatsHelper.saveTrafficStats(context);
        }

    };

    private void openNewProfile() {
        // MessageService is started with the CONNECT action before the new screen opens.
        Intent intent = new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, FootBallFanApp.this, MessageService.class);
        startService(intent);

        Intent i = new Intent(FootBallFanApp.this, NewProfileActivity.class);
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
        // removes every activity already in the task, so back cannot return to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openSignup() {
        Intent intent = new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, FootBallFanApp.this, MessageService.class);
        startService(intent);

        Intent i = new Intent(FootBallFanApp.this, SignupTeamActivity.class);
        // The extra tells SignupTeamActivity that the primary team is empty.
        i.putExtra("isPrimaryTeamEmpty", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openMaintenance() {
        Intent i = new Intent(FootBallFanApp.this, UpdateMaintenanceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Compares the class name of the top activity in the most recent task with the name of
     * classItem. For example, "com.dorvatec.footballfan.NewProfileActivity" matches
     * NewProfileActivity.class.
     */
    public boolean isActivityOnTop(Class classItem) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String activityName = cn.getClassName();

        return activityName.equals(classItem.getName());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(new Fabric.Builder(this).debuggable(false).kits(new Kit[]{new Crashlytics()}).build());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        EmojiManager.install(new EmojiProviderImpl());

        // The router is registered before the receivers, so hasResumedActivity is already tracking
        // activities when a broadcast arrives.
        registerActivityLifecycleCallbacks(ActivityLifecycleRouter.getInstance(this));

        VideoCompressor.debug = false;
        VideoCompressor.init(FootBallFanApp.this);

        IntentFilter openMaintenance = new IntentFilter("com.dorvatec.footballfan.Maintenance");
        // LocalBroadcastManager delivers only broadcasts sent from within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(maintenanceReceiver, openMaintenance);

        IntentFilter openUpdate = new IntentFilter("com.dorvatec.footballfan.Update");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, openUpdate);

        IntentFilter openProfileMobile = new IntentFilter("com.dorvatec.footballfan.ProfileMobile");
        LocalBroadcastManager.getInstance(this).registerReceiver(profileMobileReceiver, openProfileMobile);

        IntentFilter profileIntentFilter = new IntentFilter("com.dorvatec.footballfan.Profile");
        LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, profileIntentFilter);

        IntentFilter openMobile = new IntentFilter("com.dorvatec.footballfan.Mobile");
        LocalBroadcastManager.getInstance(this).registerReceiver(mobileReceiver, openMobile);

        // ACTION_SHUTDOWN is a system broadcast, so it is registered with the context's
        // registerReceiver rather than LocalBroadcastManager.
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        AppPreferences.setFanUpdateObject(this, null);
        XmppManager.getInstance(this).sendUnavailablePresence();
        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, ContactWatchService.class));
        super.onTerminate();
    }

}
