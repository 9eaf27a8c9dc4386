package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteMyAccountActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void theAccountsNumberConfirmsAndTheAccountIsGoneFromTheServer() throws Exception {
        // The app's usernames are numbers with their country code (MobileActivity).
        String mobile = "7" + ServerAccounts.newUsername().substring(4);
        String user = "+44" + mobile;
        AppPreferences.saveUserDetails(context, user, ServerAccounts.PASSWORD, "Fan", mobile + "@mail.example");
        XmppManager.getInstance(context).createAccount(user, ServerAccounts.PASSWORD, "Fan", mobile + "@mail.example");
        service = ServerAccounts.connect(context);
        DatabaseHelper.getInstance(context).insertProfileStatus("At the match");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.deleteaccount).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        DeleteMyAccountActivity delete = Robolectric.buildActivity(DeleteMyAccountActivity.class, intent).setup().get();
        EditText number = (EditText) delete.findViewById(R.id.input_mobile);
        number.setText("7000000000");
        delete.findViewById(R.id.delete_button).performClick();
        assertEquals(context.getString(R.string.delete_account_mismatch), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(delete).getNextStartedActivity());

        // The keyboard leaves a space after the number.
        number.setText(mobile + " ");
        delete.findViewById(R.id.delete_button).performClick();
        intent = shadowOf(delete).getNextStartedActivity();
        assertEquals(DeleteMyAccountFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        DeleteMyAccountFeedbackActivity feedback = Robolectric.buildActivity(DeleteMyAccountFeedbackActivity.class, intent).setup().get();
        feedback.findViewById(R.id.delete_button).performClick();
        intent = shadowOf(feedback).getNextStartedActivity();
        DeleteMyAccountConfirmationActivity confirmation = Robolectric.buildActivity(DeleteMyAccountConfirmationActivity.class, intent).setup().get();
        confirmation.findViewById(R.id.delete_button).performClick();

        assertEquals(MobileActivity.class.getName(), shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPreferences.getUsername(context));
        assertFalse(XmppManager.getInstance(context).isConnected());
        assertTrue(DatabaseHelper.getInstance(context).getProfileStatuses().isEmpty());
        XMPPTCPConnection connection = new XMPPTCPConnection(new ConnectionConfiguration("chat.service.example", 5222));
        connection.connect();
        try {
            connection.login(user, ServerAccounts.PASSWORD, "check");
            fail("the deleted account logged in");
        } catch (SASLErrorException expected) {
        } finally {
            connection.disconnect();
        }
    }
}
