package com.dorvatec.footballfan.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvatec.footballfan.AboutandHelpActivity;
import com.dorvatec.footballfan.AccountActivity;
import com.dorvatec.footballfan.ChatsSettingActivity;
import com.dorvatec.footballfan.DataUsageActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.NewProfileActivity;
import com.dorvatec.footballfan.NotificationActivity;
import com.dorvatec.footballfan.Phones;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.SettingActivity;
import com.dorvatec.footballfan.TeamActivity;
import com.dorvatec.footballfan.service.DownloadService;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Job 1: the settings hub, as the settings tab and as SettingActivity from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingFragmentTest {

    private static final String AVATAR = "http://api.example/api/logos/category1.png";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void headerShowsTheOwnProfileAndEachCardOpensItsScreen() throws Exception {
        String user = ServerAccounts.register(context);
        // The user's status and avatar, as another device of the user saved them.
        Phones.Peer phone = new Phones.Peer(user);
        phone.vcard("status", "At the match", "avatar", AVATAR);
        phone.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "6")).setup().get();
        Intent[] download = new Intent[1];
        assertTrue(ServerAccounts.waitFor(() -> (download[0] = started(DownloadService.class)) != null));
        assertEquals(AVATAR, download[0].getStringExtra("url"));
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        File picture = ProfileImageUtils.getProfilePictureFile(context);
        byte[] logo = Files.readAllBytes(Paths.get("stubs/server/seed/files/logos/category1.png"));
        assertTrue(ServerAccounts.waitFor(() -> picture.length() == logo.length));
        assertArrayEquals(logo, Files.readAllBytes(picture.toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Fan " + user, text(main, R.id.nickname));
        assertEquals("At the match", text(main, R.id.status));
        assertCards(main);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("At the match", text(settings, R.id.status));
        assertCards(settings);
    }

    /** Each card opens its screen; "invite friends" offers the invitation with both store links. */
    private void assertCards(Activity host) {
        int[] cards = {R.id.avatar_status, R.id.account, R.id.chats, R.id.myteam, R.id.notify, R.id.data, R.id.aboutandhelp};
        Class<?>[] screens = {NewProfileActivity.class, AccountActivity.class, ChatsSettingActivity.class, TeamActivity.class,
                NotificationActivity.class, DataUsageActivity.class, AboutandHelpActivity.class};
        for (int i = 0; i < cards.length; i++) {
            host.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        host.findViewById(R.id.contacts).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://itunes.apple.com/us/app/football-fan/id1335286217?ls=1&mt=8"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.dorvatec.footballfan"));
    }

    /** The next service or activity the app started of the given class, skipping others. */
    private Intent started(Class<?> cls) {
        Intent intent;
        while ((intent = cls == DownloadService.class
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
