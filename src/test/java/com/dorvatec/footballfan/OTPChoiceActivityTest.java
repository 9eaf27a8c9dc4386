package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static com.dorvatec.footballfan.OnboardingSteps.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.dorvatec.footballfan.model.Tag;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.views.PinEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Job 3: verifying the number, with a code the server sends (a wrong code first), and with an SMS
 * the device sends to the SMS gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class OTPChoiceActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void serverCodeAndDeviceSmsBothVerifyTheNumberAndAWrongCodeStays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String number = OnboardingSteps.newMobile();
        Intent otpIntent = OnboardingSteps.signUp(number);

        // The server sends a code; a wrong one shows the server's error and the screen stays.
        OTPChoiceActivity otp = Robolectric.buildActivity(OTPChoiceActivity.class, otpIntent).setup().get();
        PinEditText codeInput = (PinEditText) otp.findViewById(R.id.input_otp);
        assertEquals(View.GONE, codeInput.getVisibility());
        chooseGateway(2);
        assertTrue(ServerAccounts.waitFor(() -> codeInput.getVisibility() == View.VISIBLE));
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/outbox/44" + number + ".json")), StandardCharsets.UTF_8));
        ShadowToast.reset();
        codeInput.setText("12345");
        shadowOf(otp).clickMenuItem(R.id.action_menu_done);
        assertTrue(ServerAccounts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("The code you entered is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.isFinishing());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.retry).getVisibility());

        codeInput.setText(String.valueOf(sent.getInt("otp")));
        shadowOf(otp).clickMenuItem(R.id.action_menu_done);
        Intent teams = nextStartedActivity(otp);
        assertEquals(SignupTeamActivity.class.getName(), teams.getComponent().getClassName());
        assertTrue(AppPreferences.isOtpVerified(app));

        // The device sends an SMS; the gateway hands it to the server, which pushes the verification.
        AppPreferences.setOtpVerified(app, false);
        OTPChoiceActivity otp2 = Robolectric.buildActivity(OTPChoiceActivity.class, otpIntent).setup().get();
        chooseGateway(1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15555550100", sms.getDestinationAddress());
        OnboardingSteps.post("http://api.matchday.example/sms/receive", "from="
                + URLEncoder.encode("+44" + number, "UTF-8") + "&text=" + URLEncoder.encode(sms.getText(), "UTF-8"));
        teams = nextStartedActivity(otp2);
        assertEquals(SignupTeamActivity.class.getName(), teams.getComponent().getClassName());
        assertTrue(AppPreferences.isOtpVerified(app));
        assertTrue(otp2.isFinishing());
    }

    /** Waits for the gateways from getotpgateways and taps the one with this id. */
    static void chooseGateway(int id) throws Exception {
        assertTrue(ServerAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Tag) list.getAdapter().getItem(i)).getCount() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no gateway " + id);
    }
}
