package com.dorvatec.footballfan.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvatec.footballfan.AppInfoActivity;
import com.dorvatec.footballfan.HelpVideoActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.MobileActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.StartupActivity;
import com.dorvatec.footballfan.service.UpdateMaintenance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The launcher opens StartupActivity; 3 s later the router picks the next screen from the stored
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleRouterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent launchAndRoute() {
        Activity splash = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void completeUserGoesToMain() {
        AppPreferences.saveCredentials(context, "447700900123", "s3cret-pass");
        AppPreferences.setHelpVideo(context, true);
        AppPreferences.setMobileEntered(context, true);
        AppPreferences.setOtpVerified(context, true);
        AppPreferences.setPrimaryTeamFlag(context, true);
        AppPreferences.setPrimaryTeam(context, 1);
        AppPreferences.setMobileSaved(context, true);

        assertEquals(MainActivity.class.getName(), launchAndRoute().getComponent().getClassName());
    }

    @Test
    public void freshInstallGoesToIntroAndFromItsUnderstoodToMobile() {
        Intent intro = launchAndRoute();
        assertEquals(HelpVideoActivity.class.getName(), intro.getComponent().getClassName());

        Activity help = Robolectric.buildActivity(HelpVideoActivity.class, intro).setup().get();
        help.findViewById(R.id.textView).performClick();

        assertEquals(MobileActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
        assertTrue(AppPreferences.isHelpVideo(context));
    }

    @Test
    public void leavingTheSplashHoldsTheRouteUntilItIsBack() {
        ActivityController<StartupActivity> splash = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash.restart().start().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(HelpVideoActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackAsksTheServerAgain() {
        ActivityController<AppInfoActivity> screen = Robolectric.buildActivity(AppInfoActivity.class).setup();
        screen.pause().stop();

        // Back in the app: ffconfig is asked again.
        screen.restart().start().resume();
        Intent check = null;
        Intent started;
        while ((started = shadowOf((Application) context).getNextStartedService()) != null) {
            if (UpdateMaintenance.class.getName().equals(started.getComponent().getClassName())) {
                check = started;
            }
        }
        assertNotNull(check);
        screen.pause().stop().destroy();
    }
}
