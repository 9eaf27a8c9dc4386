package com.dorvatec.footballfan.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dorvatec.footballfan.Fans;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.Phones;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.StartupActivity;
import com.dorvatec.footballfan.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher badge: a home screen that takes the generic badge broadcast is installed; the
 * unread messages count on the app's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeUtilsTest {

    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;
    private Phones.Peer bobPhone;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (bobPhone != null) bobPhone.close();
        if (service != null) service.destroy();
        ServerAccounts.reset();
    }

    @Test
    public void unreadMessagesCountOnTheIconUntilTheyAreRead() throws Exception {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        String bob = Fans.register(context);
        String me = Fans.register(context);
        String bobJid = bob + "@" + Fans.DOMAIN;
        service = ServerAccounts.connect(context);
        bobPhone = new Phones.Peer(bob);

        bobPhone.sendText(me + "@" + Fans.DOMAIN, "Kick-off at three");
        bobPhone.sendText(me + "@" + Fans.DOMAIN, "See you there");
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return badges().contains(2);
        }));
        assertEquals("[1, 2]", badges().toString());
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "looper")).idle();

        // Opening the app clears the badge, then sets the unread count again.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().pause().stop().destroy();
        assertEquals("[0, 2]", badges().toString());

        // Once the chat has been read (ChatActivity marks it active), the main screen clears it.
        service.get().setActiveChat(bobJid);
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "looper")).idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, (int) badges().get(badges().size() - 1));
        main.pause().stop().destroy();
    }

    /** The counts of the badge broadcasts sent so far, oldest first. */
    private List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) {
                assertEquals(StartupActivity.class.getName(), intent.getStringExtra("badge_count_class_name"));
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }
}
