package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorvatec.footballfan.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Scanner;

/**
 * What the onboarding tests share: a phone number of their own, signing it up as a new user does,
 * waiting (on the main looper) for the screen the app starts next, and a form POST to the servers.
 */
final class OnboardingSteps {

    private OnboardingSteps() {
    }

    /** A random UK mobile number, without its "+44". */
    static String newMobile() {
        return "77" + (10000000 + new Random().nextInt(90000000));
    }

    /**
     * Signs the number up the way a new user does, from MobileActivity through SignupActivity,
     * and returns the intent of the screen that comes next (OTPChoiceActivity).
     */
    static Intent signUp(String number) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        AppPreferences.setHelpVideo(app, true);
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class,
                new Intent(app, MobileActivity.class).putExtra("isfrom_mobile_activity", true)).setup().get();
        ((EditText) mobile.findViewById(R.id.input_mobile)).setText(number);
        mobile.findViewById(R.id.sub_next).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, nextStartedActivity(mobile)).setup().get();
        ((EditText) signup.findViewById(R.id.input_name)).setText("Fan " + number);
        ((EditText) signup.findViewById(R.id.input_email)).setText("fan" + number + "@mail.example");
        ((EditText) signup.findViewById(R.id.input_password)).setText("pass-" + number);
        signup.findViewById(R.id.sub_signup).performClick();
        return nextStartedActivity(signup);
    }

    /** The next activity started (by any context), once the app's background work has started it. */
    static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return next;
    }

    /** POSTs a form to one of the servers and returns the answer. */
    static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
