package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void codeFromTheEmailLogsInWithTheResetPasswordThenANewPasswordIsSet() throws Exception {
        String user = ServerAccounts.register(context);
        String email = user + "@mail.example";
        XmppManager.getInstance(context).disconnect();
        AppPreferences.clearAll(context);

        // SignupActivity's "forgot password" link.
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class,
                new Intent(context, ForgotActivity.class).putExtra("is_forgot_password", true)).setup().get();
        ((EditText) forgot.findViewById(R.id.myemail)).setText(email.toUpperCase());
        forgot.findViewById(R.id.sub_forgot).performClick();
        Intent otpIntent = nextStartedActivity();
        assertEquals(OTPActivity.class.getName(), otpIntent.getComponent().getClassName());
        String otp = new JSONObject(outbox(email)).get("otp").toString();

        OTPActivity otpScreen = Robolectric.buildActivity(OTPActivity.class, otpIntent).setup().get();
        EditText otpInput = (EditText) otpScreen.findViewById(R.id.input_otp);
        otpInput.setText(otp.equals("123456") ? "654321" : "123456");
        otpScreen.findViewById(R.id.sub_next).performClick();
        assertEquals(context.getString(R.string.invalidotp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        otpInput.setText(otp);
        otpScreen.findViewById(R.id.sub_next).performClick();
        Intent changeIntent = nextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), changeIntent.getComponent().getClassName());
        assertEquals(user, AppPreferences.getUsername(context));
        String resetPassword = AppPreferences.getPassword(context);
        assertTrue(AppPreferences.isChangePassword(context));
        assertTrue(XmppManager.getInstance(context).isAuthenticated());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeIntent).setup().get();
        ((EditText) change.findViewById(R.id.input_password)).setText("new-fan-pass");
        ((EditText) change.findViewById(R.id.input_confirm_password)).setText("new-fan-pass");
        change.findViewById(R.id.sub_change_password).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(false, AppPreferences.isChangePassword(context));
        assertEquals("new-fan-pass", AppPreferences.getPassword(context));

        login(user, "new-fan-pass");
        for (String old : new String[]{ServerAccounts.PASSWORD, resetPassword}) {
            try {
                login(user, old);
                fail("logged in with " + old);
            } catch (SASLErrorException expected) {
            }
        }
    }

    @Test
    public void unknownEmailShowsTheServersErrorAndForgotUsernameItsMessage() throws Exception {
        String user = ServerAccounts.register(context);
        XmppManager.getInstance(context).disconnect();

        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class,
                new Intent(context, ForgotActivity.class).putExtra("is_forgot_password", true)).setup().get();
        ((EditText) forgot.findViewById(R.id.myemail)).setText("nobody-" + user + "@mail.example");
        forgot.findViewById(R.id.sub_forgot).performClick();
        assertEquals("No account is registered with this e-mail address.", errorShown(forgot));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // SignupActivity's "forgot username" link: the username goes out by e-mail.
        forgot = Robolectric.buildActivity(ForgotActivity.class,
                new Intent(context, ForgotActivity.class).putExtra("is_forgot_password", false)).setup().get();
        ((EditText) forgot.findViewById(R.id.myemail)).setText(user + "@mail.example");
        forgot.findViewById(R.id.sub_forgot).performClick();
        assertEquals("Your username has been sent to " + user + "@mail.example.", errorShown(forgot));
        assertEquals(user, new JSONObject(outbox(user + "@mail.example")).getString("username"));
    }

    private static Intent nextStartedActivity() throws Exception {
        assertTrue("no screen opened", ServerAccounts.waitFor(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The message ForgotActivity puts under the e-mail field, once the server has answered.
     */
    private static String errorShown(Activity forgot) throws Exception {
        TextInputLayout layout = (TextInputLayout) forgot.findViewById(R.id.input_layout_email);
        assertTrue("no answer shown", ServerAccounts.waitFor(() -> layout.getError() != null));
        return layout.getError().toString();
    }

    /**
     * The last e-mail the server sent to the address.
     */
    private static String outbox(String email) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/server/data/outbox/" + email + ".json").toPath()),
                StandardCharsets.UTF_8);
    }

    private static void login(String user, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(new ConnectionConfiguration("chat.service.example", 5222));
        connection.connect();
        try {
            connection.login(user, password, "check");
        } finally {
            connection.disconnect();
        }
    }
}
