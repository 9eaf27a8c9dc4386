package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static com.dorvatec.footballfan.OnboardingSteps.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 2: the phone number. A new number signs up and goes on to its OTP; the same number, known
 * now, logs in; an empty or malformed number is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void newNumberSignsUpThenLogsInAndBadNumbersAreRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        AppPreferences.setHelpVideo(app, true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());

        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.incomplete_signup_info), enterNumber(mobile, ""));
        assertEquals(app.getString(R.string.invalidmobile), enterNumber(mobile, "7700x00123"));
        assertEquals(app.getString(R.string.invalidmobile), enterNumber(mobile, "77009"));
        assertNull(shadowOf(mobile).getNextStartedActivity());

        String number = OnboardingSteps.newMobile();
        String username = "+44" + number;
        enterNumber(mobile, number);
        Intent signupIntent = nextStartedActivity(mobile);
        assertEquals(SignupActivity.class.getName(), signupIntent.getComponent().getClassName());
        assertFalse(signupIntent.getBooleanExtra("is_registered", true));

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
        ((EditText) signup.findViewById(R.id.input_name)).setText("Sam Fan");
        ((EditText) signup.findViewById(R.id.input_email)).setText("sam" + number + "@mail.example");
        ((EditText) signup.findViewById(R.id.input_password)).setText("pass-" + number);
        signup.findViewById(R.id.sub_signup).performClick();
        Intent otp = nextStartedActivity(signup);
        assertEquals(OTPChoiceActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(XmppManager.ConnectionState.CONNECTED, XmppManager.getInstance(app).getState());
        // The credentials are kept, encrypted.
        assertEquals(username, AppPreferences.getUsername(app));
        assertEquals("pass-" + number, AppPreferences.getPassword(app));
        assertFalse(AppPreferences.getPrefs(app).getString("user", "").contains(number));
        assertFalse(AppPreferences.getPrefs(app).getString("password", "").contains("pass-" + number));
        assertTrue(AppPreferences.isMobileEntered(app));
        assertFalse(AppPreferences.isOtpVerified(app));

        // The number has an account now: the same steps log in, with the password only.
        XmppManager.getInstance(app).disconnect();
        mobile = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
        enterNumber(mobile, number);
        signupIntent = nextStartedActivity(mobile);
        assertTrue(signupIntent.getBooleanExtra("is_registered", false));
        SignupActivity login = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText("pass-" + number);
        login.findViewById(R.id.sub_login).performClick();
        Intent main = nextStartedActivity(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(AppPreferences.isOtpVerified(app));
        assertEquals(username, AppPreferences.getUsername(app));
    }

    /** Types the number, taps next, and returns the toast shown then. */
    private static String enterNumber(MobileActivity mobile, String number) {
        ShadowToast.reset();
        ((EditText) mobile.findViewById(R.id.input_mobile)).setText(number);
        mobile.findViewById(R.id.sub_next).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
