/*
 * Shows the profile screen for one chat target, either a single user or a room, named by the JID
 * passed in the "To" extra. onCreate reads that JID and a chat type, which is looked up in the
 * local database when the extra is 0. It then binds the views and fills the title, mute and block
 * state from the database. onResume shows either the single-user detail panel (type 1) filled by
 * loadUserDetail, or the member list (types 2 and 4) filled by loadRoomUsers; both loaders send a
 * JSON request through XmppManager and write the response into the views. The loaders run again
 * when the chat-resume broadcast arrives, after block or unblock actions, and on every resume, and
 * tapping a room member opens showOptionsDialog to message, block or unblock that member.
 */
package com.dorvatec.footballfan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.adapters.RoomUserListAdapter;
import com.dorvatec.footballfan.country.CountryCodePicker;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.PickerConfig;
import com.dorvatec.footballfan.model.RoomUser;
import com.dorvatec.footballfan.xmpp.ChatPacketListener;
import com.dorvatec.footballfan.xmpp.XmppManager;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.FileOpener;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * recipientId and chatType are set once in onCreate and choose every later branch: which panel
 * onResume shows, which loader the broadcast receiver calls, and which click handlers do anything.
 */
public class UserActivity extends AppCompatActivity {

    ImageView mainAvatar;
    ImageView contactAvatar;
    ImageView contactAvatar2;
    ImageView primaryTeamIcon;
    CountryCodePicker countryCodePicker;
    AppCompatImageView muteImage;
    TextView usernameTitle;
    TextView statusTitle;
    TextView blockTitle;
    TextView noOfUserTitle;
    TextView primaryTeamTitle;
    TextView mobileTitle;
    TextView emailTitle;
    TextView team1Title;
    TextView team2Title;

    CardView blockCard;
    CardView muteCard;
    CardView addUserCard;
    CardView noOfUserCard;
    SwitchCompat muteSwitch;
    XmppManager apiService;
    /**
     * JID of the user or room this screen shows; its part before "@" is used as the username in
     * requests, titles and the username row.
     */
    String recipientId;
    /**
     * 1 selects the single-user detail panel, 2 and 4 select the member list (4 shows the group
     * label and hides the banter avatar), and 0 from the intent is replaced by the stored contact
     * type in onCreate.
     */
    int chatType;
    ListView roomUserList;
    /**
     * Rebuilt on each loadRoomUsers call and then sorted with admins first; list click positions
     * index into it, so it must stay in the same order as the adapter rows.
     */
    List<RoomUser> roomUsers = new ArrayList<>();
    /**
     * Usernames in server response order, not the sorted order of roomUsers; it is only read to
     * build the quoted list sent to GroupUpdateUserActivity.
     */
    ArrayList<String> usernames = new ArrayList<>();
    private RoomUserListAdapter userAdapter;
    private boolean loaded = false;
    /**
     * Remote avatar address, set only when loadUserDetail gets a non-blocked profile; the avatar
     * click handler opens it when no local picture file exists.
     */
    private String avatarUrl;

    /**
     * Nickname from XmppManager, or the identity form of the username for single users; passed to
     * blockUser when this user is blocked.
     */
    private String displayName;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so refreshes only arrive
     * while this activity exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads whichever data the current type shows; type 4 is not refreshed here, only on
            // resume or after a block action.
            if (chatType == 2)
                loadRoomUsers();
            else if (chatType == 1) {
                loadUserDetail();
            }
        }
    };

    /**
     * Fetches the members of room recipientId, stores the member count, rebuilds roomUsers and
     * usernames, sorts them and installs a new adapter on the list view.
     */
    private void loadRoomUsers() {
        try {
            // When offline nothing is requested and the list keeps its previous contents, with no
            // message shown.
            if (TrafficStatsHelper.isNetworkConnected(UserActivity.this)) {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("roomid", recipientId);
                // The request carries only the room JID under "roomid"; the reply is checked
                // through its "success" flag.
                JSONObject responseObject = XmppManager.getInstance(UserActivity.this).sendApiRequest("getbanterroomusers", jsonParams);
                if (responseObject.optBoolean("success")) {
                    JSONArray jArray = responseObject.optJSONArray("responseData");

                    // The fan count is written from the array length before the lists are cleared,
                    // so a missing "responseData" throws here and leaves the current list intact.
                    ContactProviderBatch.updateFanCount(UserActivity.this, recipientId, jArray.length());

                    // Both lists are cleared before refilling so repeated loads do not duplicate
                    // members.
                    roomUsers.clear();
                    usernames.clear();
                    for (int index = 0; index < jArray.length(); index++) {
                        JSONObject jResult = jArray.optJSONObject(index);
                        // The loop index becomes the member's id, so ids follow the server order
                        // even after the sorts below reorder the list.
                        RoomUser user = new RoomUser(index, jResult.optString("nickname"), jResult.optString("username"),
                                jResult.optInt("supportteam"), jResult.optString("status"), jResult.optString("avatar"), jResult.optString("email"),
                                jResult.optString("contactno"), jResult.optString("userstatus"), jResult.optBoolean("isAdmin"));
                        roomUsers.add(user);
                        usernames.add(jResult.optString("username"));

                    }
                    // The adapter is replaced only when at least one member came back; an empty
                    // reply leaves the list view's old adapter in place.
                    if (roomUsers.size() > 0 && (chatType == 2 || chatType == 4)) {
                        // First pass orders members by display name, ignoring case.
                        Collections.sort(roomUsers, new Comparator() {
                            @Override
                            public int compare(Object o, Object o1) {
                                return compareByName((RoomUser) o, (RoomUser) o1);
                            }


                            public int compareByName(RoomUser user1, RoomUser user2) {
                                String user1Name, user2Name;

                                // The signed-in user's own entry sorts under the literal name
                                // "You"; other members use their saved contact name.
                                if (user1.getJid().split("@")[0].equals(AppPreferences.getUsername(UserActivity.this)))
                                    user1Name = "You";
                                else
                                    user1Name = DatabaseHelper.getInstance(UserActivity.this).getContactName(user1.getJid());


                                if (user2.getJid().split("@")[0].equals(AppPreferences.getUsername(UserActivity.this)))
                                    user2Name = "You";
                                else
                                    user2Name = DatabaseHelper.getInstance(UserActivity.this).getContactName(user2.getJid());

                                // A member with no saved contact name falls back to the username
                                // part of the JID, so both names are set before comparing.
                                if (user1Name == null)
                                    user1Name = user1.getJid().split("@")[0];
                                if (user2Name == null)
                                    user2Name = user2.getJid().split("@")[0];

                                if (user1Name != null && user2Name != null)
                                    return user1Name.compareToIgnoreCase(user2Name);
                                else
                                    return user1.getJid().compareToIgnoreCase(user2.getJid());
                            }

                        });

                        // Collections.sort is stable, so this second pass keeps the name order
                        // inside each group; for example alice, bob(admin), carl(admin) becomes
                        // bob, carl, alice.
                        Collections.sort(roomUsers, new Comparator() {
                            @Override
                            public int compare(Object o, Object o1) {
                                return compareByAdmin((RoomUser) o, (RoomUser) o1);
                            }

                            public int compareByAdmin(RoomUser user1, RoomUser user2) {
                                // Arguments are swapped so true sorts before false, putting admins
                                // at the top.
                                return Boolean.compare(user2.isAdmin(), user1.isAdmin());
                            }
                        });
                        // A fresh adapter is built on every load, using the activity as the
                        // context and the current chat type.
                        userAdapter = new RoomUserListAdapter(this, roomUsers, chatType);
                        roomUserList.setAdapter(userAdapter);

                        // The add-member card appears only for groups (type 4) where the signed-in
                        // user is stored as admin; it is never hidden again here once shown.
                        if (DatabaseHelper.getInstance(UserActivity.this).isAdmin(recipientId) == 1 && chatType == 4) {
                            addUserCard.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // A reply without "success" shows a generic toast and leaves the lists
                    // untouched.
                    AppUtils.showToast(this, getString(R.string.something));
                }

            }
        } catch (Exception e) {
            // Any failure in the request, parsing or view updates is logged and ends the load
            // without a message to the user.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile of recipientId as seen by the signed-in user and fills status, team,
     * avatar, mobile and email, applying each field's privacy level and the block flag.
     */
    private void loadUserDetail() {

        try {
            if (TrafficStatsHelper.isNetworkConnected(UserActivity.this)) {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("username", AppPreferences.getUsername(UserActivity.this));
                // The viewed user is sent under "blockedusername" together with the signed-in
                // username, so the reply can report the block state between the two.
                jsonParams.put("blockedusername", recipientId.split("@")[0]);
                JSONObject response = XmppManager.getInstance(UserActivity.this).sendApiRequest("userdetail", jsonParams);
                if (response.optBoolean("success")) {
                    // Only the first element of "responseData" is read; an empty array makes the
                    // field lookups below throw, which the outer catch logs.
                    JSONObject responseObject = response.optJSONArray("responseData").optJSONObject(0);
                    // Privacy level index: 0 shows the value, 1 shows it only to roster contacts subscribed as "both" or "to", 2 hides it
                    int EMAIL_ENABLED = Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).indexOf(responseObject.optString("profileemail"));
                    // A value missing from the privacy_levels array gives -1, which falls into the
                    // default branch and hides the field.
                    int MOBILE_ENABLED = Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).indexOf(responseObject.optString("profilemobile"));

                    RosterEntry entry = null;

                    try {
                        // The roster entry is needed only for privacy level 1; if loading the
                        // roster fails the entry stays null and level 1 fields are hidden.
                        entry = XmppManager.getInstance(UserActivity.this).loadRoster().getEntry(recipientId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A profile with "blockedstatus" false gets the full privacy check; a blocked
                    // one hides both contact fields and shows the default avatar.
                    if (!responseObject.optBoolean("blockedstatus")) {
                        // Level 2 and unknown levels end up with the same hidden text and hidden
                        // country picker.
                        if (MOBILE_ENABLED != 2) {
                            switch (MOBILE_ENABLED) {
                                case 0:
                                    // With level 0 the number is always shown; an empty value
                                    // shows a dash and hides the country picker so no flag appears
                                    // without a number.
                                    if (responseObject.optString("mobile") == null || responseObject.optString("mobile").equals("")) {
                                        mobileTitle.setText("-");
                                        countryCodePicker.setVisibility(View.GONE);
                                    } else {
                                        mobileTitle.setText(responseObject.optString("mobile"));
                                        countryCodePicker.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // Level 1 shows the number only when the roster subscription type
                                // is both or to; any other type, or no entry, hides it.
                                case 1:
                                    if (entry != null) {
                                        if (entry.getType() == RosterPacket.ItemType.both || entry.getType() == RosterPacket.ItemType.to) {
                                            if (responseObject.optString("mobile") == null || responseObject.optString("mobile").equals("")) {
                                                mobileTitle.setText("-");
                                                countryCodePicker.setVisibility(View.GONE);
                                            } else {
                                                mobileTitle.setText(responseObject.optString("mobile"));
                                                countryCodePicker.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            mobileTitle.setText(R.string.privacy_hidden);
                                            countryCodePicker.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mobileTitle.setText(R.string.privacy_hidden);
                                        countryCodePicker.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    mobileTitle.setText(R.string.privacy_hidden);
                                    countryCodePicker.setVisibility(View.GONE);
                                    break;
                            }
                        } else {
                            mobileTitle.setText(R.string.privacy_hidden);
                            countryCodePicker.setVisibility(View.GONE);
                        }

                        // Email follows the same level rules as mobile, except level 0 shows the
                        // value as returned, even when empty.
                        if (EMAIL_ENABLED != 2) {
                            switch (EMAIL_ENABLED) {
                                case 0:
                                    emailTitle.setText(responseObject.optString("email"));
                                    break;
                                case 1:
                                    if (entry != null) {
                                        if (entry.getType() == RosterPacket.ItemType.both || entry.getType() == RosterPacket.ItemType.to) {
                                            emailTitle.setText(responseObject.optString("email"));
                                        } else
                                            emailTitle.setText(R.string.privacy_hidden);
                                    } else
                                        emailTitle.setText(R.string.privacy_hidden);
                                    break;
                                default:
                                    emailTitle.setText(R.string.privacy_hidden);
                                    break;
                            }
                        } else
                            emailTitle.setText(R.string.privacy_hidden);

                        // Status, team name and team logo are shown whatever the privacy levels,
                        // and the team lookups use the "primaryteam" id from the reply.
                        statusTitle.setText(responseObject.optString("status"));
                        primaryTeamTitle.setText(DatabaseHelper.getInstance(UserActivity.this).getTeamName(responseObject.optInt("primaryteam")));
                        Glide.with(UserActivity.this).load(DatabaseHelper.getInstance(UserActivity.this).getTeamLogo(responseObject.optInt("primaryteam"))).dontAnimate().placeholder(R.drawable.team_badge_placeholder).into(primaryTeamIcon);
                        Glide.with(UserActivity.this).load(responseObject.optString("avatar")).dontAnimate().placeholder(R.drawable.ic_settings_profile).into(mainAvatar);
                        // Kept so the avatar click handler can open the remote picture when no
                        // local file is cached.
                        avatarUrl = responseObject.optString("avatar");

                        // The country flag prefers the profile's "shortcode"; without one it uses
                        // the network country from TelephonyManager, and "gb" when that is empty
                        // too.
                        TelephonyManager tm = (TelephonyManager) UserActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                        String countryCodeValue = tm.getNetworkCountryIso();
                        if (responseObject.optString("shortcode").isEmpty()) {
                            if (!countryCodeValue.isEmpty())
                                countryCodePicker.setDefaultCountryUsingNameCode(countryCodeValue);
                            else
                                countryCodePicker.setDefaultCountryUsingNameCode("gb");
                        } else
                            countryCodePicker.setDefaultCountryUsingNameCode(responseObject.optString("shortcode"));

                        // The picker only takes the chosen country after applyDefaultCountry is
                        // called.
                        countryCodePicker.applyDefaultCountry();
                    } else {
                        // Blocked profiles still show status and team, but the contact fields are
                        // hidden and the avatar is reset to the bundled profile drawable.
                        mobileTitle.setText(R.string.privacy_hidden);
                        countryCodePicker.setVisibility(View.GONE);
                        emailTitle.setText(R.string.privacy_hidden);
                        statusTitle.setText(responseObject.optString("status"));
                        primaryTeamTitle.setText(DatabaseHelper.getInstance(UserActivity.this).getTeamName(responseObject.optInt("primaryteam")));
                        Glide.with(UserActivity.this).load(DatabaseHelper.getInstance(UserActivity.this).getTeamLogo(responseObject.optInt("primaryteam"))).dontAnimate().placeholder(R.drawable.team_badge_placeholder).into(primaryTeamIcon);
                        Glide.with(UserActivity.this).load(Integer.valueOf(R.drawable.ic_settings_profile)).dontAnimate().placeholder(R.drawable.ic_settings_profile).into(mainAvatar);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action list for a tapped room member; here recipientId is the member's JID and
     * UserActivity.this.recipientId is the room's JID, so calls below pass both.
     */
    public void showOptionsDialog(boolean fromContact, boolean isAdmin, String recipientId, String username, String emailId, int userStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "";
        builder.setTitle(title);
        ArrayList<String> options = new ArrayList<>();

        // Message is always offered, so the list is never empty and the dialog is always shown.
        options.add("Message");

        // Block actions appear only when the signed-in user is admin of the room; userStatus 3
        // offers Unblock, any other code offers Block.
        if (isAdmin) {
            if (userStatus == 3)
                options.add("Unblock");
            else
                options.add("Block");
        }

        if (options.size() > 0) {
            builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (options.get(i).equalsIgnoreCase("Message")) {
                        AppUtils.reverse(AppUtils.reverse(recipientId.split("@")[0]).substring(0, (Math.min(recipientId.split("@")[0].length(), 10))));

                        // Before opening the chat the member is added as a local contact profile,
                        // or re-enabled if already stored, so ChatActivity finds a contact row.
                        if (!new DatabaseHelper(UserActivity.this).hasContact(recipientId))
                            ContactProviderBatch.insertContactProfile(UserActivity.this, recipientId, null, "", 1, 1, 1, 2,
                                    "", 1, 0, 0, username, 1, 0, 0,
                                    emailId, 0, "", 0);
                        else
                            ContactProviderBatch.updateContactEnabled(UserActivity.this, recipientId, 1);

                        // Opens a single-user chat (chattype 1) with the member, with shareinfo
                        // set to 1.
                        Intent intent = new Intent(UserActivity.this, ChatActivity.class);
                        intent.putExtra("com.dorvatec.footballfan.To", recipientId);
                        intent.putExtra("com.dorvatec.footballfan.chattype", 1);
                        intent.putExtra("com.dorvatec.footballfan.shareinfo", 1);
                        startActivity(intent);
                    } else if (options.get(i).equalsIgnoreCase("View")) {

                        Intent intent = new Intent(UserActivity.this, UserActivity.class);
                        intent.putExtra("com.dorvatec.footballfan.To", recipientId);
                        intent.putExtra("com.dorvatec.footballfan.chattype", 1);
                        startActivity(intent);
                    } else if (options.get(i).equalsIgnoreCase("Add to contact")) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, recipientId.split("@")[0]);

                        startActivity(intent);
                    } else if (options.get(i).equalsIgnoreCase("Remove")) {
                        try {
                            XmppManager.getInstance(UserActivity.this).blockUserInRoom(UserActivity.this.recipientId, chatType, recipientId, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (options.get(i).equalsIgnoreCase("Block")) {
                        // Block asks for confirmation, naming the member by contact name when one
                        // is saved and otherwise by the username part of the JID.
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                        String title = "Block";
                        String message;
                        if (DatabaseHelper.getInstance(UserActivity.this).getContactName(recipientId) != null)
                            message = "Do you really want to block " + DatabaseHelper.getInstance(UserActivity.this).getContactName(recipientId) + "?";
                        else
                            message = "Do you really want to block " + recipientId.split("@")[0] + "?";

                        builder.setTitle(title).setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The member is blocked in this room, then the list is
                                            // reloaded so the changed status appears.
                                            XmppManager.getInstance(UserActivity.this).blockUserInRoom(UserActivity.this.recipientId, chatType, recipientId, false);
                                            loadRoomUsers();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //  Action for 'NO' Button
                                    }
                                }).show();
                    } else if (options.get(i).equalsIgnoreCase("Unblock")) {
                        // Unblock mirrors the Block flow with unblockUserInRoom, followed by the
                        // same list reload.
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                        String title = "Unblock";
                        String message;
                        if (DatabaseHelper.getInstance(UserActivity.this).getContactName(recipientId) != null)
                            message = "Do you really want to unblock " + DatabaseHelper.getInstance(UserActivity.this).getContactName(recipientId) + "?";
                        else
                            message = "Do you really want to unblock " + recipientId.split("@")[0] + "?";

                        builder.setTitle(title).setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            XmppManager.getInstance(UserActivity.this).unblockUserInRoom(UserActivity.this.recipientId, chatType, recipientId, false);
                                            loadRoomUsers();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //  Action for 'NO' Button
                                    }
                                }).show();
                    }
                }
            });

            //create the dialog
            AlertDialog dialog = builder.create();
            //show the dialog
            dialog.show();
        }
    }

    /**
     * Order matters here: extras are read first because the chat type and JID choose the avatar,
     * the title and the database lookups, and the receiver is registered last, once all views are
     * bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipientId = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        // A missing chattype extra gives 0, which is replaced below by the type stored for this
        // contact.
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);

        setContentView(R.layout.activity_user);

        if (chatType == 0)
            chatType = DatabaseHelper.getInstance(this).getContactType(recipientId);

        roomUserList = (ListView) findViewById(R.id.roomuserlist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        apiService = XmppManager.getInstance(this);

        mainAvatar = (ImageView) findViewById(R.id.image);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.cc);
        countryCodePicker.setPickerEnabled(false);
        muteImage = (AppCompatImageView) findViewById(R.id.mute_image);

        contactAvatar = (ImageView) findViewById(R.id.contact_avatar);
        contactAvatar2 = (ImageView) findViewById(R.id.contact_avatar2);
        usernameTitle = (TextView) findViewById(R.id.username_title);
        statusTitle = (TextView) findViewById(R.id.status_title);

        blockCard = (CardView) findViewById(R.id.block);
        blockTitle = (TextView) findViewById(R.id.block_title);
        muteCard = (CardView) findViewById(R.id.mute);
        muteSwitch = (SwitchCompat) findViewById(R.id.muteButton);

        addUserCard = (CardView) findViewById(R.id.adduser);
        noOfUserCard = (CardView) findViewById(R.id.noofuser);
        noOfUserTitle = (TextView) findViewById(R.id.noofuser_title);

        primaryTeamTitle = (TextView) findViewById(R.id.primaryteam_title);

        primaryTeamIcon = (ImageView) findViewById(R.id.primaryteam_icon);

        mobileTitle = (TextView) findViewById(R.id.mobile_title);
        emailTitle = (TextView) findViewById(R.id.email_title);


        team1Title = (TextView) findViewById(R.id.team1);
        team2Title = (TextView) findViewById(R.id.team2);

        // name stays null unless contacts permission is granted and a saved contact name exists,
        // which sends the title to the fallbacks below.
        String name = null;
        try {
            // A failed nickname lookup is logged and leaves displayName null, which the title code
            // below handles.
            displayName = apiService.getNickname(recipientId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            name = DatabaseHelper.getInstance(this).getContactName(recipientId);
        // For type 2 the saved contact row holds up to two team ids; the first row of getContacts
        // is assumed to exist and is read for both.
        if (chatType == 2) {
            List<PickerConfig> savedContacts = DatabaseHelper.getInstance(this).getContacts(recipientId);
            // A team id of 0 means no team, so the logo is cleared and the team name left blank
            // instead of loading a placeholder.
            if (savedContacts.get(0).getTeam1Id() != 0) {
                Glide.with(this).load(DatabaseHelper.getInstance(this).getTeamLogo(savedContacts.get(0).getTeam1Id())).into(contactAvatar);
                team1Title.setText(DatabaseHelper.getInstance(this).getTeamName(savedContacts.get(0).getTeam1Id()));
            } else {
                contactAvatar.setImageResource(0);
                team1Title.setText("");
            }
            if (savedContacts.get(0).getTeam2Id() != 0) {
                Glide.with(this).load(DatabaseHelper.getInstance(this).getTeamLogo(savedContacts.get(0).getTeam2Id())).into(contactAvatar2);
                team2Title.setText(DatabaseHelper.getInstance(this).getTeamName(savedContacts.get(0).getTeam2Id()));
            } else {
                contactAvatar2.setImageResource(0);
                team2Title.setText("");
            }
        } else {
            // Type 4 gets the group avatar and every other non-2 type the profile avatar; onResume
            // hides this avatar again for rooms.
            if (chatType == 4)
                mainAvatar.setImageResource(R.drawable.avatar_group);
            else
                mainAvatar.setImageResource(R.drawable.ic_settings_profile);
        }

        // A saved contact name always wins as the action bar title.
        if (name != null) {
            getSupportActionBar().setTitle(name);
        } else {

            if (chatType == 2 || chatType == 4) {
                // For rooms, an all-digit username such as "12345" is shown through
                // AppUtils.identity; other room names use the nickname when one was found.
                if (recipientId.split("@")[0].matches("\\d+"))
                    getSupportActionBar().setTitle(AppUtils.identity(recipientId.split("@")[0]));
                else {
                    if (displayName != null)
                        getSupportActionBar().setTitle(displayName);
                    else
                        getSupportActionBar().setTitle(AppUtils.identity(recipientId.split("@")[0]));
                }
            } else {
                getSupportActionBar().setTitle(AppUtils.identity(recipientId.split("@")[0]));
                // For single users displayName is overwritten with the same identity string as the
                // title, so blockUser later receives that value instead of the nickname.
                displayName = AppUtils.identity(recipientId.split("@")[0]);
            }

        }


        // The username row always shows the raw part before "@", whatever title was chosen.
        usernameTitle.setText(recipientId.split("@")[0]);

        // Stored mute value 1 starts the switch unchecked with the sound-off label and image;
        // otherwise the layout defaults stay.
        if (DatabaseHelper.getInstance(this).getMute(recipientId) == 1) {
            muteSwitch.setChecked(false);
            muteSwitch.setText("Sound Off");
            muteImage.setBackgroundResource(R.drawable.soundoff);
        }

        // Stored block value 1 starts the card in its unblock form with the green colour and
        // unblock icon.
        if (DatabaseHelper.getInstance(this).getBlocked(recipientId) == 1) {
            blockTitle.setText("Unblock");
            blockTitle.setTextColor(getResources().getColor(R.color.un_block_green));
            ((ImageView) findViewById(R.id.block_icon)).setImageResource(R.drawable.ic_unblock);
        }

        // The block card reads the stored block state at click time, not the label, to choose both
        // the dialog text and the action.
        blockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                if (DatabaseHelper.getInstance(UserActivity.this).getBlocked(recipientId) == 1)
                    builder.setTitle("Unblock")
                            .setMessage("Do you really want to unblock this fan?");
                else
                    builder.setTitle("Block")
                            .setMessage("Do you really want to block this fan?");
                builder
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Thread policy checks are lifted for this thread before the block
                                // or unblock call below runs from the dialog callback.
                                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

                                // The stored state is read again on confirm; 1 unblocks, 0 blocks,
                                // and any other value returns without changing the card or
                                // reloading.
                                if (DatabaseHelper.getInstance(UserActivity.this).getBlocked(recipientId) == 1) {
                                    XmppManager.getInstance(UserActivity.this).unblockUser(recipientId);
                                    blockTitle.setText("Block");
                                    blockTitle.setTextColor(getResources().getColor(R.color.block_red));
                                    ((ImageView) findViewById(R.id.block_icon)).setImageResource(R.drawable.ic_block);

                                } else if (DatabaseHelper.getInstance(UserActivity.this).getBlocked(recipientId) == 0) {
                                    // Blocking passes displayName along with the JID; the card
                                    // then switches to its unblock look.
                                    XmppManager.getInstance(UserActivity.this).blockUser(recipientId, displayName);
                                    blockTitle.setText("Unblock");
                                    blockTitle.setTextColor(getResources().getColor(R.color.un_block_green));
                                    ((ImageView) findViewById(R.id.block_icon)).setImageResource(R.drawable.ic_unblock);
                                } else
                                    return;

                                // The profile is reloaded so the privacy fields and avatar reflect
                                // the new block state.
                                loadUserDetail();
                            }
                        })
                        .setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //  Action for 'NO' Button
                            }
                        }).show();
            }
        });

        // Sends the group JID and the current member usernames to GroupUpdateUserActivity.
        addUserCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list's toString form is turned into a quoted list: [ann, bob] becomes ann,
                // bob, then 'ann, bob', then 'ann','bob'; an empty list gives ''.
                String usernameList = usernames.toString();
                usernameList = usernameList.substring(1, usernameList.length() - 1);
                usernameList = "'" + usernameList + "'";
                usernameList = usernameList.replace(", ", "','");

                Intent intent = new Intent(UserActivity.this, GroupUpdateUserActivity.class);
                intent.putExtra("com.dorvatec.footballfan.To", recipientId);
                intent.putExtra("username", usernameList);
                startActivity(intent);

            }
        });

        // The new checked value is ignored; the stored mute value is flipped instead, so the label
        // and image follow the database.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Stored 1 is cleared to 0 with the sound-on label, 0 is set to 1 with the
                // sound-off label, and any other value changes nothing.
                if (DatabaseHelper.getInstance(UserActivity.this).getMute(recipientId) == 1) {
                    ContactProviderBatch.updateContactFlag(UserActivity.this, recipientId, 0);
                    muteSwitch.setText("Sound On");
                    muteImage.setBackgroundResource(R.drawable.soundon);
                } else if (DatabaseHelper.getInstance(UserActivity.this).getMute(recipientId) == 0) {
                    ContactProviderBatch.updateContactFlag(UserActivity.this, recipientId, 1);
                    muteSwitch.setText("Sound Off");
                    muteImage.setBackgroundResource(R.drawable.soundoff);
                } else
                    return;
            }
        });


        // The avatar opens the locally saved profile picture for this JID if it exists, otherwise
        // the remote avatarUrl, and does nothing when neither is available.
        mainAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File pictureFile = ProfileImageUtils.getProfilePictureFileByName(recipientId);
                if (pictureFile.exists()) {
                    System.out.println("File Path " + pictureFile);
                    try {
                        FileOpener.openFile(UserActivity.this, pictureFile.getAbsolutePath(), "", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (avatarUrl != null && !avatarUrl.equals("")) {
                    try {
                        FileOpener.openFile(UserActivity.this, avatarUrl, "", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Tapping a member opens the options dialog for types 2 and 4; other types ignore taps.
        roomUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                if (chatType == 2) {
                    // The signed-in user's own row, matched by the username part of the JID, gives
                    // no options.
                    if (roomUsers.get(index).getJid().split("@")[0].equals(AppPreferences.getUsername(UserActivity.this)))
                        return;
                    // The first argument reports whether the member has a saved contact name, the
                    // second whether the signed-in user is admin of this room, and the member's
                    // status string is turned into a code so the dialog can tell blocked members
                    // (code 3) from others.
                    showOptionsDialog(DatabaseHelper.getInstance(UserActivity.this).getContactName(roomUsers.get(index).getJid()) != null, (DatabaseHelper.getInstance(UserActivity.this).isAdmin(recipientId) == 1),
                            roomUsers.get(index).getJid(), roomUsers.get(index).getUsername(), roomUsers.get(index).getEmail(), ProfileImageUtils.userStatusToCode(roomUsers.get(index).getUserStatus()));
                } else if (chatType == 4) {
                    if (roomUsers.get(index).getJid().split("@")[0].equals(AppPreferences.getUsername(UserActivity.this)))
                        return;
                    showOptionsDialog(DatabaseHelper.getInstance(UserActivity.this).getContactName(roomUsers.get(index).getJid()) != null, (DatabaseHelper.getInstance(UserActivity.this).isAdmin(recipientId) == 1),
                            roomUsers.get(index).getJid(), roomUsers.get(index).getUsername(), roomUsers.get(index).getEmail(), ProfileImageUtils.userStatusToCode(roomUsers.get(index).getUserStatus()));
                }
            }
        });

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posted to the view's queue so the scroll to the top runs after the first layout pass.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // The refresh receiver listens for the local chat-resume broadcast sent by
        // ChatPacketListener.
        LocalBroadcastManager.getInstance(UserActivity.this).registerReceiver(refreshReceiver, new IntentFilter(ChatPacketListener.chatOnResumeBroadcast));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(UserActivity.this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow set in onCreate just closes this screen.
            case android.R.id.home:

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Rooms hide the main avatar and the single-user detail panel and show the member list and
        // count card; type 4 also hides the banter avatar and uses the group label.
        if (chatType == 2 || chatType == 4) {

            if (chatType == 4) {
                noOfUserTitle.setText(getResources().getString(R.string.fans_in_group));
                findViewById(R.id.banter_avatar).setVisibility(View.GONE);
            } else {
                noOfUserTitle.setText(getResources().getString(R.string.fans_in_banter));
                findViewById(R.id.banter_avatar).setVisibility(View.VISIBLE);
            }

            mainAvatar.setVisibility(View.GONE);
            findViewById(R.id.user_detail_container).setVisibility(View.GONE);
            roomUserList.setVisibility(View.VISIBLE);
            noOfUserCard.setVisibility(View.VISIBLE);
            // The member list is fetched again on every resume, so changes made on other screens
            // show up on return.
            loadRoomUsers();
        } else if (chatType == 1) {

            // Single users get the detail panel and main avatar, with the member list and count
            // card hidden, and the profile is fetched again on every resume.
            findViewById(R.id.user_detail_container).setVisibility(View.VISIBLE);
            findViewById(R.id.banter_avatar).setVisibility(View.GONE);
            mainAvatar.setVisibility(View.VISIBLE);
            roomUserList.setVisibility(View.GONE);
            noOfUserCard.setVisibility(View.GONE);
            loadUserDetail();
        }
        // Types other than 1, 2 and 4 change no visibility and load nothing before the framework
        // call.
        super.onResume();
    }
}
