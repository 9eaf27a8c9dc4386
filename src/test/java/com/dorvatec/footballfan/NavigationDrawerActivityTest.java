package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.BanterListFragment;
import com.dorvatec.footballfan.fragments.ContactsFragment;
import com.dorvatec.footballfan.fragments.ConversationFragment;
import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.fragments.FindAFanFragment;
import com.dorvatec.footballfan.fragments.NewsFeedFragment;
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

import java.time.Duration;

/**
 * The drawer host, which nothing in the app starts (it stays in the manifest): it opens on fan
 * updates, and each drawer item opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        ServerAccounts.reset();
    }

    @Test
    public void opensOnFanUpdatesAndEachItemOpensItsScreen() throws Exception {
        Fans.register(context);
        service = ServerAccounts.connect(context);
        ActivityController<NavigationDrawerActivity> controller = Robolectric.buildActivity(NavigationDrawerActivity.class,
                new Intent(context, NavigationDrawerActivity.class)).setup();
        NavigationDrawerActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FanUpdateFragment);
        assertEquals(context.getString(R.string.fanupdates), activity.getSupportActionBar().getTitle());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        RecyclerView items = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer).getView();
        Class<?>[] screens = {BanterListFragment.class, FanUpdateFragment.class, FindAFanFragment.class,
                NewsFeedFragment.class, ContactsFragment.class, ConversationFragment.class};
        for (int position = 0; position < screens.length; position++) {
            drawer.openDrawer(GravityCompat.START);
            items.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View item = items.findViewHolderForAdapterPosition(position).itemView;
            String title = ((TextView) item.findViewById(R.id.title)).getText().toString();
            tap(items, item);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(screens[position], activity.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass());
            assertEquals(title, activity.getSupportActionBar().getTitle());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        controller.pause().stop().destroy();
    }

    /** A finger down and up on the item, as the user taps it. */
    private static void tap(RecyclerView list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
