package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.OfflineMessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Job 2 to 4 as a phone runs them, from the launcher on a fresh install: a new user signs up
 * through every screen (the app's service starts handed to its services) to the main screen,
 * whose contacts tab asks for the phone book and syncs it, and a start with another SIM asks about
 * the number; a phone that allows contacts before the sign-up has them synced by its log in; a log
 * in on another fresh install gets the profile back.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupJourneyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RunningServices services = new RunningServices();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8944110000000000001");
        allowContacts(false);
    }

    @After
    public void tearDown() throws Exception {
        services.stopAll();
        ServerAccounts.reset();
    }

    @Test
    public void newUserSignsUpToTheMainScreenWhoseContactsTabSyncsThePhoneBook() throws Exception {
        // Two fans on other phones (the app's XmppManager registers the API's IQ provider first).
        XmppManager.getInstance(app);
        Phones.Peer bob = new Phones.Peer("Bob", 1);
        Phones.Peer dan = new Phones.Peer("Dan", 1);
        PhoneBookProvider.add(app.getContentResolver(), "Bob", Fans.localNumber(bob.username));
        String number = OnboardingSteps.newMobile();

        Activity otpChoice = signUp(number);
        // The number is verified with the code the server sends.
        OTPChoiceActivityTest.chooseGateway(2);
        File outbox = new File("stubs/server/data/outbox/44" + number + ".json");
        assertTrue(services.runUntil(outbox::exists));
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
        ((EditText) otpChoice.findViewById(R.id.input_otp)).setText(String.valueOf(sent.getInt("otp")));
        shadowOf(otpChoice).clickMenuItem(R.id.action_menu_done);
        Intent teamsIntent = services.nextActivity();
        assertEquals(SignupTeamActivity.class.getName(), teamsIntent.getComponent().getClassName());
        assertTrue(teamsIntent.getBooleanExtra("isfrom_mobile_activity", false));

        SignupTeamActivity teams = Robolectric.buildActivity(SignupTeamActivity.class, teamsIntent).setup().get();
        teams.findViewById(R.id.primaryteam).performClick();
        Intent categories = shadowOf(teams).getNextStartedActivity();
        shadowOf(teams).receiveResult(categories, Activity.RESULT_OK, TeamPicker.pick(categories, "England", "Northbridge United"));
        shadowOf(teams).clickMenuItem(R.id.action_menu_done);
        Intent mainIntent = services.nextActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertEquals(44, AppPreferences.getCountryCode(app));

        // The contacts tab explains the permission, the phone asks the user, the sync finds Bob.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(5).select();
        ShadowActivity.IntentForResult explainer = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(6, explainer.intent.getIntExtra("type", 0));
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, explainer.intent).setup().get();
        permission.findViewById(R.id.btn_done).performClick();
        shadowOf(main.get()).receiveResult(explainer.intent, shadowOf(permission).getResultCode(), null);
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        allowContacts(true);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(services.runUntil(() -> ("Bob|1").equals(contact(bob.jid()))));

        // The phone book is watched from then on: a contact added now is found too.
        assertTrue(services.runUntil(() -> !shadowOf(app.getContentResolver())
                .getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty()));
        PhoneBookProvider.add(app.getContentResolver(), "Dan", Fans.localNumber(dan.username));
        assertTrue(services.runUntil(() -> ("Dan|1").equals(contact(dan.jid()))));
        bob.close();
        dan.close();

        // The next start goes on to the main screen; with another SIM in the phone, a start asks
        // first whether to keep the number.
        main.pause().stop().destroy();
        Robolectric.buildActivity(StartupActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), services.nextActivity().getComponent().getClassName());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8944110000000000002");
        Robolectric.buildActivity(StartupActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(SimChangeActivity.class.getName(), services.nextActivity().getComponent().getClassName());
    }

    @Test
    public void signUpOnAPhoneThatAllowsContactsFindsTheNationalNumbersOfThePhoneBook() throws Exception {
        // As after a sign out on the same phone: the app may read the contacts from the start.
        allowContacts(true);
        XmppManager.getInstance(app);
        Phones.Peer dana = new Phones.Peer("Dana", 1);
        PhoneBookProvider.add(app.getContentResolver(), "Dana", Fans.localNumber(dana.username));
        // A number kept with the international 00 prefix, with 00 further on too.
        Phones.Peer ed = new Phones.Peer("447000" + ServerAccounts.newUsername().substring(6), "Ed", 1);
        PhoneBookProvider.add(app.getContentResolver(), "Ed", "00" + ed.username);

        signUp(OnboardingSteps.newMobile());
        assertTrue(services.runUntil(() -> ("Dana|1").equals(contact(dana.jid()))));
        assertTrue(services.runUntil(() -> ("Ed|1").equals(contact(ed.jid()))));
        dana.close();
        ed.close();
    }

    @Test
    public void logInOnAFreshInstallGetsTheBanterNicknameBack() throws Exception {
        String number = OnboardingSteps.newMobile();
        signUp(number);
        JSONObject saved = XmppManager.getInstance(app).sendApiRequest("teamsave", new JSONObject()
                .put("username", "+44" + number).put("primaryteam", 1).put("countrycode", 44)
                .put("mobile", number).put("mobilewithcc", "+44" + number));
        String nickname = saved.getJSONArray("responseData").getJSONObject(0).getString("nickname");

        // The app is installed afresh: its data is gone.
        services.stopAll();
        AppPreferences.clearAll(app);
        ServerAccounts.reset();
        Intent signupIntent = enterNumber(number);
        assertTrue(signupIntent.getBooleanExtra("is_registered", false));
        SignupActivity login = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText("pass-" + number);
        login.findViewById(R.id.sub_login).performClick();
        assertEquals(MainActivity.class.getName(), services.nextActivity().getComponent().getClassName());
        assertTrue(services.runUntil(() -> nickname.equals(AppPreferences.getBanterNickname(app))));
    }

    /**
     * From the launcher through the intro and the number to the sign-up form, which it fills and
     * sends; returns the screen that comes next, the OTP choice, and checks that nothing else opened.
     */
    private Activity signUp(String number) throws Exception {
        Intent signupIntent = enterNumber(number);
        assertFalse(signupIntent.getBooleanExtra("is_registered", true));
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
        ((EditText) signup.findViewById(R.id.input_name)).setText("Fan " + number);
        ((EditText) signup.findViewById(R.id.input_email)).setText("fan" + number + "@mail.example");
        ((EditText) signup.findViewById(R.id.input_password)).setText("pass-" + number);
        signup.findViewById(R.id.sub_signup).performClick();
        Intent otpIntent = services.nextActivity();
        assertEquals(OTPChoiceActivity.class.getName(), otpIntent.getComponent().getClassName());
        Activity otpChoice = Robolectric.buildActivity(OTPChoiceActivity.class, otpIntent).setup().get();
        // The login's set-up runs to its end (its last step starts the offline queue), and opens no
        // screen over this one.
        assertTrue(services.runUntil(() -> services.started(OfflineMessageService.class)
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        return otpChoice;
    }

    /** The launcher, the intro's "Got it" and the number; returns the sign-up form's intent. */
    private Intent enterNumber(String number) throws Exception {
        Robolectric.buildActivity(StartupActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent helpIntent = services.nextActivity();
        assertEquals(HelpVideoActivity.class.getName(), helpIntent.getComponent().getClassName());
        Robolectric.buildActivity(HelpVideoActivity.class, helpIntent).setup().get().findViewById(R.id.textView).performClick();
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, services.nextActivity()).setup().get();
        ((EditText) mobile.findViewById(R.id.input_mobile)).setText(number);
        mobile.findViewById(R.id.sub_next).performClick();
        return services.nextActivity();
    }

    /** The phone's contacts permission as its settings give it, to the app's checks of both kinds. */
    private void allowContacts(boolean allowed) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (info.requestedPermissions[i].startsWith(Manifest.permission.READ_CONTACTS)) {
                info.requestedPermissions[i] = Manifest.permission.READ_CONTACTS + (allowed ? "" : ".not-granted");
            }
        }
        if (allowed) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        }
    }

    /** Name and hasapp of the phone-book contact with the JID. */
    private String contact(String jid) {
        Cursor cursor = app.getContentResolver().query(ProviderContract.Contact.CONTENT_URI,
                new String[]{"nickname", "hasapp"}, "jid=? AND contacttype=1", new String[]{jid}, null);
        String row = cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getInt(1) : null;
        cursor.close();
        return row;
    }
}
