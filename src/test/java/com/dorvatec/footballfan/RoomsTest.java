package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.fragments.BanterListFragment;
import com.dorvatec.footballfan.fragments.ConversationFragment;
import com.dorvatec.footballfan.model.RoomUser;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.service.OfflineMessageService;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Phones.Peer> peers = new ArrayList<>();
    private ServiceController<MessageService> service;
    private String user;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        user = ServerAccounts.register(context);
        // A fan of team 1 with a mobile and a banter nickname, as signup leaves the account; the
        // app's next start logs in.
        AppPreferences.setBanterNickname(context, XmppManager.getInstance(context).sendApiRequest("teamsave",
                Fans.profile(user, "Fan " + user, 1)).getJSONArray("responseData").getJSONObject(0).getString("nickname"));
        ServerAccounts.reset();
        login();
        Robolectric.buildIntentService(UpdateMaintenance.class, new Intent(context, UpdateMaintenance.class))
                .create().handleIntent();
    }

    @After
    public void tearDown() throws Exception {
        for (Phones.Peer peer : peers) {
            peer.close();
        }
        if (service != null) {
            service.destroy();
        }
        ServerAccounts.reset();
    }

    /**
     * Logs in through MessageService and runs what the login starts (XmppManager.initialise: the
     * profile, the rooms, the presence) until it has started OfflineMessageService, its last step.
     */
    private void login() throws Exception {
        service = ServerAccounts.connect(context);
        // Screens that bind MessageService (ChatActivity) get the running one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessageService.class), service.get().onBind(null));
        assertTrue("login not done", ServerAccounts.waitFor(() -> {
            boolean done = false;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(MessageService.class.getName())) {
                    service.withIntent(intent).startCommand(0, 2);
                }
                done |= intent.getComponent().getClassName().equals(OfflineMessageService.class.getName());
            }
            return done;
        }));
    }

    private Phones.Peer peer(int primaryTeam) throws Exception {
        Phones.Peer peer = new Phones.Peer("Peer", primaryTeam);
        peers.add(peer);
        return peer;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void createBanterRoomInvitesTheFansOfBothTeamsAndOpensTheRoom() throws Exception {
        Phones.Peer opponentFan = peer(2);
        Phones.Peer teamFan = peer(1);
        MainActivity main = main("0");
        main.findViewById(R.id.newbanter).performClick();
        HelpBanterActivity help = next(main, HelpBanterActivity.class);
        help.findViewById(R.id.understood).performClick();
        CreateNewBanter create = next(help, CreateNewBanter.class);

        // The primary team is preselected; the same team as opponent is refused.
        create.findViewById(R.id.oppo_team).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("teamid", 1));
        ((TextView) create.findViewById(R.id.input)).setText("Derby day");
        shadowOf(create).clickMenuItem(R.id.action_menu_done);
        assertTrue(ServerAccounts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(context.getString(R.string.different_team_error_banter), ShadowToast.getTextOfLatestToast());

        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("teamid", 2));
        shadowOf(create).clickMenuItem(R.id.action_menu_done);
        assertTrue(ServerAccounts.waitFor(() -> create.isFinishing()));
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String room = chat.getStringExtra("com.dorvatec.footballfan.To");
        assertEquals(2, chat.getIntExtra("com.dorvatec.footballfan.chattype", 0));

        // Both fans are invited; the room is saved with its name, the creator as its admin.
        for (Phones.Peer fan : new Phones.Peer[]{opponentFan, teamFan}) {
            JSONObject invite = fan.nextBody("subtype", "invite");
            assertNotNull("no invite for " + fan.username, invite);
            assertEquals(room, invite.getString("roomid"));
            assertEquals("Derby day", invite.getString("roomname"));
        }
        JSONObject details = opponentFan.api("getroomdetails", new JSONObject().put("roomid", room))
                .getJSONArray("responseData").getJSONObject(0);
        assertEquals("Derby day", details.getString("roomname"));
        assertEquals(2, details.getInt("opponentteam"));
        JSONObject mine = XmppManager.getInstance(context).sendApiRequest("getuserrooms",
                new JSONObject().put("username", user)).getJSONArray("responseData").getJSONObject(0);
        assertEquals(room, mine.getString("roomid"));
        assertTrue(mine.getBoolean("isAdmin"));
        // A fan of either team who saves a profile later is offered the room (teamsave's banterlist).
        Phones.Peer later = peer(2);
        assertTrue(later.api("teamsave", new JSONObject().put("username", later.username).put("primaryteam", 2))
                .getJSONArray("responseData").getJSONObject(0).getJSONArray("banterlist").toString().contains(room));
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Derby day", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void invitedFanSeesTheRoomJoinsItAndGetsWhatWasMissedAtTheNextLogin() throws Exception {
        Phones.Peer admin = peer(2);
        MainActivity main = main("0");
        MultiUserChat room = admin.createRoom("banter", "Cup final", 2, 1, AppPreferences.getXmppJid(context));

        ChatActivity chat = enter(main, admin, room);
        assertEquals("Cup final", chat.getSupportActionBar().getTitle().toString());

        // Offline, the fan misses a message; the next login rejoins the room and gets it.
        service.destroy();
        ServerAccounts.reset();
        admin.say(room, "Goal while you were away");
        login();
        assertTrue("missed message not received", stored("jid=? AND message=? AND sender=?", room.getRoom(),
                "Goal while you were away", admin.jid()));
    }

    @Test
    public void messagesReachEveryMemberWithTheBanterNicknameAndTheNameFollowsTheSubject() throws Exception {
        Phones.Peer admin = peer(2);
        Phones.Peer fan = peer(1);
        MainActivity main = main("0");
        MultiUserChat room = admin.createRoom("banter", "Derby", 2, 1, AppPreferences.getXmppJid(context), fan.jid());
        MultiUserChat fanRoom = fan.join(room.getRoom());
        ChatActivity chat = enter(main, admin, room);

        ((TextView) chat.findViewById(R.id.input)).setText("Come on you reds");
        chat.onSendClick();
        for (Phones.Peer member : new Phones.Peer[]{admin, fan}) {
            JSONObject text = member.nextBody("value", "Come on you reds");
            assertNotNull("not received by " + member.username, text);
            assertEquals(AppPreferences.getBanterNickname(context), text.getString("banternickname"));
        }
        fan.say(fanRoom, "Not a chance");
        assertTrue("not received by the app", stored("jid=? AND message=? AND banternickname=?", room.getRoom(),
                "Not a chance", "Peer" + fan.username));

        room.changeSubject("Derby: second half");
        assertTrue("name not changed", ServerAccounts.waitFor(() ->
                "Derby: second half".equals(DatabaseHelper.getInstance(context).getNickname(room.getRoom()))));
    }

    @Test
    public void leavingOrClosingFromTheBanterTabTellsTheRoomAndTheServer() throws Exception {
        Phones.Peer admin = peer(2);
        Phones.Peer fan = peer(1);
        MainActivity main = main("0");
        MultiUserChat theirs = admin.createRoom("banter", "Their room", 2, 1, AppPreferences.getXmppJid(context));
        enter(main, admin, theirs);
        String ours = "ours" + user + "@rooms.chatserver.example";
        XmppManager.getInstance(context).createRoom(ours, "Our room", new JSONArray().put(new JSONObject()
                .put("username", fan.jid())), new JSONObject().put("supportteam", 1).put("opponentteam", 2)
                .put("roomtype", "banter"), 2, 1);
        fan.join(ours);

        // Both rooms selected: the fan's room is left, the admin's own room is closed.
        BanterListFragment banterTab = fragment(main, BanterListFragment.class);
        ListView banters = (ListView) banterTab.getView().findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> banters.getAdapter().getCount() == 3));
        banters.setItemChecked(1, true);
        banters.setItemChecked(2, true);
        banterTab.leaveSelectedBanters();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull("no leave header", admin.nextBody("subtype", "roomuserleft"));
        assertTrue(admin.api("getbanterroomusers", new JSONObject().put("roomid", theirs.getRoom())).toString()
                .indexOf(user) < 0);
        assertNotNull("no close header", fan.nextBody("subtype", "deletegroup"));
        assertEquals("closed", fan.api("getroomdetails", new JSONObject().put("roomid", ours))
                .getJSONArray("responseData").getJSONObject(0).getString("roomstatus"));
        assertTrue("rooms still open here", ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return DatabaseHelper.getInstance(context).getChatAvailable(theirs.getRoom()) == 2
                    && DatabaseHelper.getInstance(context).getChatAvailable(ours) == 2;
        }));
    }

    @Test
    public void adminSeesTheMembersAndBlocksAFanWhosePostsNoLongerReachTheRoom() throws Exception {
        Phones.Peer loud = peer(2);
        Phones.Peer quiet = peer(1);
        String room = "block" + user + "@rooms.chatserver.example";
        XmppManager.getInstance(context).createRoom(room, "Our room", new JSONArray()
                        .put(new JSONObject().put("username", loud.jid())).put(new JSONObject().put("username", quiet.jid())),
                new JSONObject().put("supportteam", 1).put("opponentteam", 2).put("roomtype", "banter"), 2, 1);
        MultiUserChat loudRoom = loud.join(room);
        quiet.join(room);

        ChatActivity chat = open(main("0"), BanterListFragment.class);
        shadowOf(chat).clickMenuItem(R.id.action_chat_info);
        UserActivity info = next(chat, UserActivity.class);
        ListView members = (ListView) info.findViewById(R.id.roomuserlist);
        assertEquals(3, members.getAdapter().getCount());
        assertEquals(3, DatabaseHelper.getInstance(context).getFanCount(room));
        View first = members.getAdapter().getView(0, null, members);
        assertEquals("You", ((TextView) first.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.isadmin).getVisibility());
        int position = ((RoomUser) members.getAdapter().getItem(1)).getJid().equals(loud.jid()) ? 1 : 2;

        choose(members, position, "Block");
        assertNotNull("no block header", quiet.nextBody("subtype", "roomuserblocked"));
        View blocked = members.getAdapter().getView(position, null, members);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.isblocked).getVisibility());
        loud.say(loudRoom, "Ref you are blind");
        assertNotNull("not refused", loud.next(m -> m.getType() == Message.Type.error));

        choose(members, position, "Unblock");
        assertNotNull("no unblock header", quiet.nextBody("subtype", "roomuserunblocked"));
        assertEquals(View.GONE, members.getAdapter().getView(position, null, members).findViewById(R.id.isblocked).getVisibility());
        loud.say(loudRoom, "Fair enough");
        Message heard = quiet.next(m -> m.getBody() != null && m.getBody().contains("\"type\":\"text\""));
        assertTrue(heard.getBody(), heard.getBody().contains("Fair enough"));
        assertTrue("no notice", stored("jid=? AND message LIKE 'You have successfully blocked%'", room));
    }

    @Test
    public void newGroupNeedsANameAndInvitesTheChosenContacts() throws Exception {
        Phones.Peer first = peer(3);
        Phones.Peer second = peer(4);
        contact(first);
        contact(second);
        MainActivity main = main("4");
        fragment(main, ConversationFragment.class).getView().findViewById(R.id.newchat).performClick();
        ContactActivity contacts = next(main, ContactActivity.class);
        shadowOf(contacts).clickMenuItem(R.id.action_new_group);
        GroupAddUserActivity add = next(contacts, GroupAddUserActivity.class);
        ListView list = (ListView) add.findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> list.getCount() == 2));
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");

        mode.getMenu().performIdentifierAction(R.id.action_menu_done, 0);
        assertEquals(context.getString(R.string.empty_group_name), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.input)).setText("Five-a-side");
        mode.getMenu().performIdentifierAction(R.id.action_menu_done, 0);
        assertTrue(ServerAccounts.waitFor(() -> add.isFinishing()));
        Intent chat = shadowOf(add).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String group = chat.getStringExtra("com.dorvatec.footballfan.To");
        assertTrue(group.endsWith("@conference.xmpp.example"));

        for (Phones.Peer member : new Phones.Peer[]{first, second}) {
            JSONObject invite = member.nextBody("subtype", "invite");
            assertNotNull("no invite for " + member.username, invite);
            assertEquals("group", invite.getString("roomtype"));
            JSONObject room = member.api("getuserrooms", new JSONObject().put("username", member.username))
                    .getJSONArray("responseData").getJSONObject(0);
            assertEquals(group, room.getString("roomid"));
            assertEquals("Five-a-side", room.getString("roomname"));
            assertEquals("active", room.getString("userStatus"));
        }
    }

    @Test
    public void adminAddsAContactToTheGroupWhoIsInvitedAndJoins() throws Exception {
        Phones.Peer member = peer(3);
        Phones.Peer newcomer = peer(4);
        contact(member);
        contact(newcomer);
        String group = "group" + user + "@conference.xmpp.example";
        XmppManager.getInstance(context).createRoom(group, "Sunday league", new JSONArray().put(new JSONObject()
                .put("username", member.jid())), new JSONObject().put("supportteam", 0).put("opponentteam", 0)
                .put("roomtype", "group"), 4, 2);
        ChatActivity chat = open(main("4"), ConversationFragment.class);
        shadowOf(chat).clickMenuItem(R.id.action_chat_info);
        UserActivity info = next(chat, UserActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.adduser).getVisibility());
        info.findViewById(R.id.adduser).performClick();
        GroupUpdateUserActivity update = next(info, GroupUpdateUserActivity.class);

        // Members are not offered again.
        ListView list = (ListView) update.findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> list.getCount() == 1));
        list.setItemChecked(0, true);
        update.findViewById(R.id.fab).performClick();
        assertNotNull("no invite", newcomer.nextBody("subtype", "invite"));
        MultiUserChat room = newcomer.join(group);
        newcomer.say(room, "Hello all");
        assertTrue(member.api("getbanterroomusers", new JSONObject().put("roomid", group)).toString()
                .contains(newcomer.jid()));
        assertTrue("not heard", stored("jid=? AND message=?", group, "Hello all"));
    }

    @Test
    public void leavingOrDeletingGroupsFromTheChatsTabTellsTheGroupAndTheServer() throws Exception {
        Phones.Peer admin = peer(3);
        Phones.Peer member = peer(4);
        MainActivity main = main("4");
        MultiUserChat theirs = admin.createRoom("group", "Their group", 0, 0, AppPreferences.getXmppJid(context));
        String ours = "ours" + user + "@conference.xmpp.example";
        XmppManager.getInstance(context).createRoom(ours, "Our group", new JSONArray().put(new JSONObject()
                .put("username", member.jid())), new JSONObject().put("supportteam", 0).put("opponentteam", 0)
                .put("roomtype", "group"), 4, 2);
        member.join(ours);

        // The invited group is joined at once; both groups are in the chats tab.
        ConversationFragment chatsTab = fragment(main, ConversationFragment.class);
        ListView chats = (ListView) chatsTab.getView().findViewById(R.id.list);
        assertTrue("invite not joined", ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return chats.getAdapter().getCount() == 3;
        }));
        chats.setItemChecked(1, true);
        chats.setItemChecked(2, true);
        chatsTab.leaveSelectedChats();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull("no leave header", admin.nextBody("subtype", "roomuserleft"));
        assertTrue(admin.api("getbanterroomusers", new JSONObject().put("roomid", theirs.getRoom())).toString()
                .indexOf(user) < 0);
        assertNotNull("no delete header", member.nextBody("subtype", "deletegroup"));
        assertEquals("closed", member.api("getroomdetails", new JSONObject().put("roomid", ours))
                .getJSONArray("responseData").getJSONObject(0).getString("roomstatus"));
    }

    private MainActivity main(String tab) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", tab)).setup().get();
    }

    /**
     * The peer as one of the user's contacts who has the app, as the contact sync stores them.
     */
    private void contact(Phones.Peer peer) {
        ContactProviderBatch.insertContactProfile(context, peer.jid(), "Peer " + peer.username, "", 1, 1, 1, 2,
                peer.username, 1, 0, 0, "Peer" + peer.username, 1, 0, 0, "", 1, "+" + peer.username, 0);
    }

    /**
     * Picks the option on the member's menu and confirms it.
     */
    private static void choose(ListView members, int position, String option) {
        members.performItemClick(null, position, position);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The invite to the admin's room reaches the banter tab, which opens the room; Join there.
     */
    private ChatActivity enter(MainActivity main, Phones.Peer admin, MultiUserChat room) throws Exception {
        ChatActivity chat = open(main, BanterListFragment.class);
        TextView join = (TextView) chat.findViewById(R.id.chat_closed);
        assertEquals(context.getString(R.string.label_join), join.getText().toString());
        join.performClick();
        assertNotNull("no join", admin.nextBody("subtype", "roomuseradd"));
        assertTrue(ServerAccounts.waitFor(() -> chat.findViewById(R.id.composer).getVisibility() == View.VISIBLE));
        return chat;
    }

    /**
     * Opens the one room of the tab's list once it is there, as a tap on it does.
     */
    private ChatActivity open(MainActivity main, Class<? extends Fragment> tab) throws Exception {
        ListView list = (ListView) fragment(main, tab).getView().findViewById(R.id.list);
        assertTrue("no room in the tab", ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return list.getAdapter().getCount() == 2;
        }));
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertTrue(ServerAccounts.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        return next(main, ChatActivity.class);
    }

    /**
     * Whether a message row matches, once the messages that the app received are stored.
     */
    private boolean stored(String where, String... args) throws Exception {
        return ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            Cursor messages = context.getContentResolver().query(ProviderContract.Message.CONTENT_URI, null,
                    where, args, null);
            boolean found = messages.getCount() == 1;
            messages.close();
            return found;
        });
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
