/*
 * Counts started and resumed activities through the application lifecycle callbacks and, when the
 * startup activity resumes, schedules a delayed routing decision on the main thread. That decision
 * sends the user to the screen that matches their stored onboarding and app state. routeStartup
 * reads preference flags in a fixed priority order: update or maintenance, help video, password
 * change, team signup, mobile entry, OTP, primary team, profile and then main. It launches at most
 * one destination, each in a fresh task that clears the back stack, and most launches also start
 * the message service with the connect action. getInstance must run with a real context before
 * hasResumedActivity or any routing, because every launch and check uses the shared appContext.
 */
package com.dorvatec.footballfan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvatec.footballfan.ChangePasswordActivity;
import com.dorvatec.footballfan.HelpVideoActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.MobileActivity;
import com.dorvatec.footballfan.NewProfileActivity;
import com.dorvatec.footballfan.OTPChoiceActivity;
import com.dorvatec.footballfan.SignupTeamActivity;
import com.dorvatec.footballfan.SimChangeActivity;
import com.dorvatec.footballfan.StartupActivity;
import com.dorvatec.footballfan.UpdateMaintenanceActivity;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.service.UpdateMaintenance;

import java.util.List;

public class ActivityLifecycleRouter implements Application.ActivityLifecycleCallbacks {

    private final String tag = ActivityLifecycleRouter.class.getSimpleName();
    /**
     * Single shared instance, created lazily by getInstance and registered elsewhere as the
     * lifecycle callback.
     */
    private static ActivityLifecycleRouter instance;
    /**
     * Replaced on every getInstance call, so the most recent context passed in is the one used for
     * all launches, services and preference reads.
     */
    private static Context appContext;
    /**
     * Last activity seen in paused, stopped or resumed; onActivityResumed compares against it to
     * tell a return to the same activity apart from a switch to another one.
     */
    private Activity currentActivity;
    /**
     * Each count is raised and lowered in matching callbacks, so resumedCount above zero means
     * some activity is in the foreground.
     */
    private int startedCount, resumedCount;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Wait in milliseconds between the startup activity resuming and routing; with 3000, a resume
     * at t=0 routes at t=3000 unless the activity pauses first.
     */
    private int delayMillis = 3000;
    /**
     * Bound to the main looper so routeRunnable, and with it every activity launch and preference
     * read, runs on the UI thread.
     */
    private final Handler routeHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment a route is first scheduled for the startup activity until the runnable
     * runs, so a resume after a cancelling pause can post the route again.
     */
    private boolean routePending = false;
    private final Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before routing so that a later resume does not reschedule a route that has
            // already run.
            routePending = false;
            routeStartup();
        }
    };

    private ActivityLifecycleRouter() {
    }

    /**
     * Lazily creates the singleton and always overwrites the static appContext with the given
     * context, even when the instance already exists.
     */
    public static ActivityLifecycleRouter getInstance(Context context) {
        if (ActivityLifecycleRouter.instance == null) {
            ActivityLifecycleRouter.instance = new ActivityLifecycleRouter();
        }

        appContext = context;

        return ActivityLifecycleRouter.instance;
    }

    private void setStarted(boolean started) {
        if (this.started == started)
            return;
        this.started = started;
    }

    /**
     * Reuses the stored appContext, so it only works after getInstance has been called with a
     * context.
     */
    public static boolean hasResumedActivity() {
        return getInstance(appContext).resumedCount > 0;
    }

    /**
     * Compares the class name of the top activity in the single most recent running task with the
     * given class, letting routeStartup avoid relaunching a screen that is already showing. Any
     * exception thrown here ends routing through routeStartup's catch.
     */
    private boolean isTopActivity(Class clsActivity) {
        ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mTopActivities = mActivityManager.getRunningTasks(1);

        return mTopActivities.get(0).topActivity.getClassName().equals(clsActivity.getName());
    }

    private void setResumed(boolean resumed) {
        if (this.resumed == resumed)
            return;
        this.resumed = resumed;
    }

    /**
     * Starts the message service, then opens SimChangeActivity or MainActivity. When no SIM serial
     * is stored the comparison is skipped and MainActivity opens; a stored serial that differs
     * from the current one leads to SimChangeActivity.
     */
    private void launchMainActivity() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        // Another SIM than the one the number was verified with first asks whether to keep the number.
        String simSerial = AppPreferences.getSimSerial(appContext);
        Class next = simSerial != null && !simSerial.equals(AppUtils.getSimSerial(appContext)) ? SimChangeActivity.class : MainActivity.class;
        appContext.startActivity(new Intent(appContext, next).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void launchOtpChoice() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        Intent mobileIntent = new Intent(appContext, OTPChoiceActivity.class);
        mobileIntent.putExtra("isfrom_mobile_activity", true);
        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(mobileIntent);
    }

    private void launchChangePassword() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        Intent changePwdIntent = new Intent(appContext, ChangePasswordActivity.class);
        changePwdIntent.putExtra("isfrom_mobile_activity", true);
        changePwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(changePwdIntent);
    }

    private void launchMobile() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        Intent mobileIntent = new Intent(appContext, MobileActivity.class);
        mobileIntent.putExtra("isfrom_mobile_activity", true);
        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(mobileIntent);
    }

    /**
     * Unlike most launchers, this one does not start the message service.
     */
    private void launchHelpVideo() {
        Intent helpVideoIntent = new Intent(appContext, HelpVideoActivity.class);
        helpVideoIntent.putExtra("isfrom_mobile_activity", true);
        helpVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(helpVideoIntent);
    }

    private void launchSignupTeam() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        appContext.startActivity((new Intent(appContext, SignupTeamActivity.class))
                .putExtra("isfrom_mobile_activity", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void launchNewProfile() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        Intent newProfileIntent = new Intent(appContext, NewProfileActivity.class);
        newProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(newProfileIntent);
    }

    /**
     * Opens the same activity as launchSignupTeam, but passes "isPrimaryTeamEmpty" in place of
     * "isfrom_mobile_activity".
     */
    private void launchSignupTeamPrimary() {
        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
        appContext.startActivity((new Intent(appContext, SignupTeamActivity.class))
                .putExtra("isPrimaryTeamEmpty", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Starts no service before opening the update or maintenance screen.
     */
    private void launchUpdateMaintenance(){
        Intent signUpIntent = new Intent(appContext, UpdateMaintenanceActivity.class);
        signUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(signUpIntent);
    }

    /**
     * Branches are tested top to bottom and the first match wins, so the negated maintenance and
     * update checks in later branches only repeat the first branch's exclusion. For example, with
     * the help video seen, no password change, no team flag, the mobile entered and OTP
     * unverified, the user lands on the OTP choice screen. If no branch matches, nothing is
     * launched.
     */
    public void routeStartup() {
        try {
            if (AppPreferences.isMaintenance(appContext)||AppPreferences.isUpdate(appContext)){
                launchUpdateMaintenance();
            }else if (!AppPreferences.isHelpVideo(appContext) && !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext)) {
                launchHelpVideo();
            } else if (AppPreferences.isChangePassword(appContext) && !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext)) {
               launchChangePassword();
            } else if (AppPreferences.isTeamActivity(appContext) && !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext) && !isTopActivity(SignupTeamActivity.class)) {
                launchSignupTeam();
            } else if (!AppPreferences.isChangePassword(appContext) && !AppPreferences.isMobileEntered(appContext) && !AppPreferences.isOtpVerified(appContext) && !AppPreferences.isPrimaryTeam(appContext)&& !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext)) {
                launchMobile();
            } else if (!AppPreferences.isChangePassword(appContext) && AppPreferences.isMobileEntered(appContext) && !AppPreferences.isOtpVerified(appContext) && !AppPreferences.isPrimaryTeam(appContext)&& !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext)) {
                launchOtpChoice();
            } else if (!AppPreferences.isChangePassword(appContext) && AppPreferences.isOtpVerified(appContext) && AppPreferences.isMobileEntered(appContext) && !AppPreferences.isPrimaryTeam(appContext)&& !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext) && !isTopActivity(SignupTeamActivity.class)) {
                launchSignupTeamPrimary();
            } else if (!AppPreferences.isChangePassword(appContext) && AppPreferences.isOtpVerified(appContext) && AppPreferences.isMobileEntered(appContext) && AppPreferences.isPrimaryTeam(appContext) && !AppPreferences.isMobileSaved(appContext)&& !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext) && !isTopActivity(NewProfileActivity.class)) {
                launchNewProfile();
            } else if (!AppPreferences.isChangePassword(appContext) && AppPreferences.isOtpVerified(appContext) && AppPreferences.isMobileEntered(appContext) && AppPreferences.isPrimaryTeam(appContext) && AppPreferences.isMobileSaved(appContext)&& !AppPreferences.isMaintenance(appContext)&&!AppPreferences.isUpdate(appContext) && !ProfileImageUtils.selectionEnabled) {
                launchMainActivity();
            }
        } catch (Exception ex) {
            AppUtils.writeLog(ex.toString());
            ex.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Pausing the startup activity cancels the pending route, so leaving it before the delay
     * expires prevents a launch; routePending stays true so that a return can reschedule it.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = activity;
        if (activity.getClass() == StartupActivity.class) {
            routeHandler.removeCallbacks(routeRunnable);
        }
        resumedCount -= 1;
        setResumed(resumedCount > 0);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        resumedCount += 1;
        setResumed(resumedCount > 0);

        // Same activity as last recorded means the user is returning to it, for example after a
        // dialog or a trip to the background.
        if (currentActivity == activity) {

            if (hasResumedActivity()) {
                // On each return the connect and update-maintenance services are started again.
                appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, appContext, MessageService.class));
                appContext.startService(new Intent(appContext, UpdateMaintenance.class));
            }

            // Puts back the route that onActivityPaused cancelled, restarting the full delay.
            if (routePending && activity.getClass() == StartupActivity.class) {
                routeHandler.removeCallbacks(routeRunnable);
                routeHandler.postDelayed(routeRunnable, delayMillis);
            }

        } else {
            // First resume of the startup activity after a different one: it checks for updates,
            // marks a route pending and schedules it after delayMillis.
            if (activity.getClass() == StartupActivity.class) {

                if (hasResumedActivity()) {
                    appContext.startService(new Intent(appContext, UpdateMaintenance.class));
                }

                routePending = true;
                routeHandler.removeCallbacks(routeRunnable);
                routeHandler.postDelayed(routeRunnable, delayMillis);

            }
        }

        // Recorded last so that the comparison above sees the previously tracked activity.
        currentActivity = activity;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The started flag stays true while at least one activity is between onStart and onStop.
        startedCount += 1;
        setStarted(startedCount > 0);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stops also update currentActivity, so the next resume is compared against the activity
        // that was just stopped.
        currentActivity = activity;
        startedCount -= 1;
        setStarted(startedCount > 0);

    }
}
