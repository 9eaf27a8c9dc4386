package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.database.ConversationTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.views.BadgeTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void sevenTabsWithUnreadBadgesAndTheIdExtraPicksTheTab() throws Exception {
        Fans.register(context);
        service = ServerAccounts.connect(context);
        // Unread chats count on the chats tab, unread banter rooms on the banter tab.
        addConversation("a@" + Fans.DOMAIN, 2, 1);
        addConversation("b@" + Fans.DOMAIN, 0, 1);
        addConversation("c@" + Fans.DOMAIN, 5, 1);
        addConversation("room@rooms.chatserver.example", 1, 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "5")).setup().get();
        BadgeTabLayout tabs = (BadgeTabLayout) activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('|').append(badge(tabs, i)).append(' ');
        }
        assertEquals("Banter|1 Fan updates| Find a fan| News| Chats|2 Contacts| Settings| ", titles.toString());
        assertEquals(5, tabs.getSelectedTabPosition());

        // A chat that gets unread messages later counts at once.
        addConversation("d@" + Fans.DOMAIN, 1, 1);
        assertTrue(ServerAccounts.waitFor(() -> "3".equals(badge(tabs, 4))));
    }

    private void addConversation(String jid, int unread, int chatType) {
        context.getContentResolver().insert(ProviderContract.Conversation.CONTENT_URI,
                ConversationTable.fullConversation(jid, jid, "hello", System.currentTimeMillis(), unread, 2,
                        false, chatType, 0, 0));
    }

    /**
     * The count a tab's badge shows; empty while hidden.
     */
    private static String badge(BadgeTabLayout tabs, int position) {
        TextView badge = (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
