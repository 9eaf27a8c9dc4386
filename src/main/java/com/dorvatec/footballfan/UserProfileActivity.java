/*
 * Shows the profile of one chat partner or room, named by the jid in the launching intent, and
 * lets the user block, mute and, for rooms, manage members. onCreate resolves the chat type,
 * falling back to the stored contact type when the intent carries 0. It wires the cards and switch
 * to DatabaseHelper reads, ContactProviderBatch writes and XmppManager calls, then calls
 * bindProfile to fill names, status and images. For chat types 2 and 4 a CursorLoader feeds the
 * room's member rows into RoomUserCursorAdapter; the loader is restarted on every resume, and
 * tapping a member opens showUserMenu. onOffsetChanged keeps the toolbar header in step with the
 * collapsing app bar.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.RoomUserCursorAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.model.PickerConfig;
import com.dorvatec.footballfan.profile.HeaderView;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.FileOpener;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;

public class UserProfileActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks, AppBarLayout.OnOffsetChangedListener {


    /**
     * Both headers receive the same display name in bindProfile; only toolbarHeader has its
     * visibility switched by onOffsetChanged.
     */
    protected HeaderView toolbarHeader;
    protected HeaderView floatHeader;

    protected AppBarLayout appBar;
    protected Toolbar toolbar;

    ImageView userImage;
    ImageView contactAvatar;
    ImageView contactAvatar2;
    TextView usernameTitle;
    TextView statusText;
    TextView blockTitle;
    TextView noOfUserTitle;
    CardView blockCard;
    CardView muteCard;
    CardView addUserCard;
    CardView noOfUserCard;
    SwitchCompat muteSwitch;
    AppCompatImageView muteImage;
    ListView roomUserList;
    /**
     * Jid from the intent. For chat types 2 and 4 it is also the room id the member query filters
     * on, and its part before '@' is what the subtitle shows and what the XMPP block calls
     * receive.
     */
    String userJid;
    XmppManager xmppManager;
    /**
     * Chat type: 1 gets the single-contact layout, and 2 and 4 get the member list, with 4 also
     * getting the add-user card for admins. A value of 0 from the intent means look it up.
     */
    int chatType;
    /**
     * Nickname from XMPP, set in bindProfile; it stays null when the lookup throws and is then
     * passed as-is to the block calls.
     */
    private String fetchedNickname;
    private RoomUserCursorAdapter roomUserAdapter;
    /**
     * True while toolbarHeader is GONE; it starts false, so the first offset short of fully
     * collapsed hides the header.
     */
    private boolean headerHidden = false;


    /*
    returns back to called activity when the back is pressed from the tool bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /*
    assigning layout id's to the fields, logic for the button clicks,
    creating menu's for each list item
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These extra keys are the same ones showUserMenu puts when it starts ChatActivity.
        userJid = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);
        setContentView(R.layout.activity_userprofile);

        // 0 is also the default when the extra is absent, so a caller that passes only the jid
        // gets the type stored for that contact.
        if (chatType == 0)
            chatType = DatabaseHelper.getInstance(this).getContactType(userJid);

        toolbarHeader = (HeaderView) findViewById(R.id.toolbar_header_view);
        floatHeader = (HeaderView) findViewById(R.id.float_header_view);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        roomUserList = (ListView) findViewById(R.id.roomuserlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        getSupportActionBar().setTitle("");
        xmppManager = XmppManager.getInstance(this);

        userImage = (ImageView) this.findViewById(R.id.image);
        muteImage = (AppCompatImageView) this.findViewById(R.id.mute_image);
        contactAvatar = (ImageView) this.findViewById(R.id.contact_avatar);
        contactAvatar2 = (ImageView) this.findViewById(R.id.contact_avatar2);
        usernameTitle = (TextView) this.findViewById(R.id.username_title);
        statusText = (TextView) this.findViewById(R.id.status);
        blockCard = (CardView) this.findViewById(R.id.block);
        blockTitle = (TextView) this.findViewById(R.id.block_title);
        muteCard = (CardView) this.findViewById(R.id.mute);
        muteSwitch = (SwitchCompat) this.findViewById(R.id.muteButton);
        addUserCard = (CardView) this.findViewById(R.id.adduser);
        noOfUserCard = (CardView) this.findViewById(R.id.noofuser);
        noOfUserTitle = (TextView) this.findViewById(R.id.noofuser_title);

        // A stored mute of 1 shows the switch unchecked with 'Sound Off'; any other value keeps
        // the layout's defaults.
        if (DatabaseHelper.getInstance(this).getMute(userJid) == 1) {
            muteSwitch.setChecked(false);
            muteSwitch.setText("Sound Off");
            muteImage.setBackgroundResource(R.drawable.soundoff);
        }

        // The block card title follows the stored blocked flag: 1 offers Unblock.
        if (DatabaseHelper.getInstance(this).getBlocked(userJid) == 1) {

            blockTitle.setText("Unblock");
        }

        blockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserProfileActivity.this);
                // The blocked state is read again on each tap rather than cached, so the dialog
                // matches whatever the last confirmation wrote.
                if (DatabaseHelper.getInstance(UserProfileActivity.this).getBlocked(userJid) == 1) {
                    alertDialog.setTitle("Unblock");
                    alertDialog.setMessage("Do you really want to unblock this user?");
                } else {
                    alertDialog.setTitle("Block");
                    alertDialog.setMessage("Do you really want to block this user?");
                }

                alertDialog.setCancelable(false).setPositiveButton(R.string.yes_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Lifts StrictMode thread checks on the UI thread before the
                                // database, provider and XMPP calls below, which run directly
                                // inside the dialog click.
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);

                                if (DatabaseHelper.getInstance(UserProfileActivity.this).getBlocked(userJid) == 1) {
                                    // Unblocking writes flag 0 with the stored block time and now
                                    // as the second time. It then calls removeRoomMember with this
                                    // jid in both positions and type 1, the reverse of the upsert
                                    // made when blocking.
                                    long blockedTime = DatabaseHelper.getInstance(UserProfileActivity.this).getBlockedTime(userJid);
                                    long currentTime = System.currentTimeMillis();

                                    ContactProviderBatch.updateContactTimes(UserProfileActivity.this, userJid, 0, blockedTime, currentTime);
                                    ContactProviderBatch.removeRoomMember(UserProfileActivity.this, userJid, userJid, 1);

                                    try {
                                        // Only the part before '@' goes to XMPP. A thrown
                                        // exception is printed, and the local changes above and
                                        // the title update below still stand.
                                        XmppManager.getInstance(UserProfileActivity.this).unblockUser(userJid.split("@")[0]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    blockTitle.setText("Block");

                                } else if (DatabaseHelper.getInstance(UserProfileActivity.this).getBlocked(userJid) == 0) {
                                    // Blocking records now as the block time with 0 as the second
                                    // time, and stores the member with fetchedNickname, which may
                                    // be null.
                                    long blockTime = System.currentTimeMillis();
                                    ContactProviderBatch.updateContactTimes(UserProfileActivity.this, userJid, 1, blockTime, 0);
                                    ContactProviderBatch.upsertRoomMember(UserProfileActivity.this,userJid, userJid, 1, fetchedNickname);
                                    try {
                                        XmppManager.getInstance(UserProfileActivity.this).blockUser(userJid.split("@")[0], fetchedNickname);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    blockTitle.setText("Unblock");
                                }

                            }
                        }).setNegativeButton(R.string.no_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();


            }
        });

        // Opens GroupUpdateUserActivity for this room; onResume reloads the member list when the
        // user comes back.
        addUserCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, GroupUpdateUserActivity.class);
                intent.putExtra("com.dorvatec.footballfan.To", userJid);
                startActivity(intent);
            }
        });

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores isChecked and flips the stored mute flag. Stored 1 becomes 0 with 'Sound
                // On', and stored 0 becomes 1 with 'Sound Off'; any other stored value changes
                // nothing.
                if (DatabaseHelper.getInstance(UserProfileActivity.this).getMute(userJid) == 1) {
                    ContactProviderBatch.updateContactFlag(UserProfileActivity.this, userJid, 0);

                    muteSwitch.setText("Sound On");
                    muteImage.setBackgroundResource(R.drawable.soundon);
                } else if (DatabaseHelper.getInstance(UserProfileActivity.this).getMute(userJid) == 0) {
                    ContactProviderBatch.updateContactFlag(UserProfileActivity.this, userJid, 1);
                    muteSwitch.setText("Sound Off");
                    muteImage.setBackgroundResource(R.drawable.soundoff);
                }
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stored profile picture for this jid only when the file exists;
                // otherwise the tap does nothing.
                File file = ProfileImageUtils.getProfilePictureFileByName(userJid);
                if (file.exists()) {
                    System.out.println("File Path " + file);
                    try {
                        FileOpener.openFile(UserProfileActivity.this, file.getAbsolutePath(), "", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Room types hide the single-user details and show the member list. The adapter starts
        // with no cursor and receives rows in onLoadFinished.
        if (chatType == 2 || chatType == 4) {
            findViewById(R.id.user_detail_container).setVisibility(View.GONE);
            roomUserAdapter = new RoomUserCursorAdapter(this, null, chatType);
            roomUserList.setAdapter(roomUserAdapter);
            roomUserList.setVisibility(View.VISIBLE);
            noOfUserCard.setVisibility(View.VISIBLE);
            // Add-user is offered only in type 4 rooms whose stored admin flag is 1.
            if (DatabaseHelper.getInstance(this).isAdmin(userJid) == 1 && chatType == 4)
                addUserCard.setVisibility(View.VISIBLE);
            // Loader id 0 is the one reloadRoomUsers restarts.
            getLoaderManager().initLoader(0, null, this);
        }

        roomUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is cast to a Cursor and read by column names taken from the projection
                // in onCreateLoader.
                Cursor dataCursor = (Cursor) roomUserAdapter.getItem(position);

                if (chatType == 2) {
                    String roomMemberJid = dataCursor.getString(dataCursor.getColumnIndex("userjid"));
                    // Tapping your own row does nothing: the member jid's part before '@' is
                    // compared with the stored username.
                    if (!roomMemberJid.split("@")[0].equals(AppPreferences.getUsername(UserProfileActivity.this))) {
                        // isContact is true when a contact name is stored for the member. isAdmin
                        // is the stored admin flag of the room jid, not the member's isadmin
                        // column.
                        showUserMenu(DatabaseHelper.getInstance(UserProfileActivity.this).getContactName(roomMemberJid) != null,
                                DatabaseHelper.getInstance(UserProfileActivity.this).isAdmin(userJid) == 1 ? true : false,
                                roomMemberJid,
                                dataCursor.getString(dataCursor.getColumnIndex("nickname")),
                                dataCursor.getString(dataCursor.getColumnIndex("avatar")),
                                dataCursor.getInt(dataCursor.getColumnIndex("userstatus")));
                    }
                } else if (chatType == 4) {
                    String userGroupJid = dataCursor.getString(dataCursor.getColumnIndex("userjid"));
                    if (!userGroupJid.split("@")[0].equals(AppPreferences.getUsername(UserProfileActivity.this))) {

                    }
                }

            }
        });


        // Runs last, once all views are bound, and sets the fetchedNickname that the block dialog
        // later uses.
        bindProfile();

    }

    /*
    an AlertDialog is displayed, having options "Message" and "Block" or "Unblock" (if user is admin) that appears
    on clicking each list items
     */
    public void showUserMenu(boolean isContact, boolean isAdmin, final String userName, String nickName, String avatar, int userStatus) {
        // Labels are added in order and the click handler indexes the same list. Example: an admin
        // tapping a member who is not in contacts and has userStatus 3 sees Message, Add to
        // contact, Unblock.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        String startChat = "Message";
        String block = "Block";
        String unblock = "Unblock";
        final ArrayList<String> options = new ArrayList<String>();

        options.add(startChat);
        // A member who is not in the phone's contacts can be added there.
        if (!isContact)
            options.add("Add to contact");

        // Only admins get a block option; status 3 gets Unblock and any other status gets Block.
        if (isAdmin) {
            if (userStatus == 3)
                options.add(unblock);
            else
                options.add(block);
        }

        final CharSequence[] items = options
                .toArray(new String[options.size()]);

        dialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = null;
                // The tapped label is matched case-insensitively against the options list.
                if (options.get(item).equalsIgnoreCase("Message")) {
                    intent = new Intent(UserProfileActivity.this, ChatActivity.class);
                    intent.putExtra("com.dorvatec.footballfan.To", userName);
                    // Opens a one-to-one chat (type 1) with the member.
                    intent.putExtra("com.dorvatec.footballfan.chattype", 1);
                    intent.putExtra("com.dorvatec.footballfan.shareinfo", 1);

                } else if (options.get(item).equalsIgnoreCase("View")) {
                    intent = new Intent(UserProfileActivity.this, UserProfileActivity.class);
                    intent.putExtra("com.dorvatec.footballfan.To", userName);
                    intent.putExtra("com.dorvatec.footballfan.chattype", 1);

                } else if (options.get(item).equalsIgnoreCase("Add to contact")) {
                    intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    // Prefills the system insert-contact screen with the member jid's part before
                    // '@' as the phone number.
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, userName.split("@")[0]);

                } else if (options.get(item).equalsIgnoreCase("Remove")) {
                    try {
                        XmppManager.getInstance(UserProfileActivity.this).blockUserInRoom(userJid, chatType, userName, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (options.get(item).equalsIgnoreCase("Block")) {
                    try {

                        // Blocks the member in this room over XMPP, then stores the member row
                        // under the room with the room's stored nickname. It returns without
                        // starting an activity.
                        XmppManager.getInstance(UserProfileActivity.this).blockUserInRoom(userJid, chatType, userName, false);
                        ContactProviderBatch.upsertRoomMember(UserProfileActivity.this, userJid, userName, chatType, DatabaseHelper.getInstance(UserProfileActivity.this).getNickname(userJid));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (options.get(item).equalsIgnoreCase("Unblock")) {
                    try {

                        // Mirrors the block branch: XMPP unblock first, then the local member row
                        // is removed.
                        XmppManager.getInstance(UserProfileActivity.this).unblockUserInRoom(userJid, chatType, userName, false);
                        ContactProviderBatch.removeRoomMember(UserProfileActivity.this, userJid, userName, chatType);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    return;
                }
                // Branches that build an intent fall through to here; the others return above.
                startActivity(intent);
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /*
    displays the user details depending on whether it is an individual chat or a group chat
     */
    private void bindProfile() {
        // shareInfo 1 shows stored details chosen by chat type; any other value shows the default
        // avatar and status. fetchedNickname stays null when the XMPP nickname lookup throws, and
        // the name choice below falls back accordingly.
        appBar.addOnOffsetChangedListener(this);
        int shareInfo = 0;
        try {
            // The nickname lookup comes first so the name choice at the end of the method can use
            // it.
            fetchedNickname = xmppManager.getNickname(userJid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareInfo = DatabaseHelper.getInstance(this).getShareInfo(userJid);
        DatabaseHelper.getInstance(this).getProfilePhoto(userJid);
        String contactName = DatabaseHelper.getInstance(this).getContactName(userJid);
        int profileStatus = DatabaseHelper.getInstance(this).getProfileStatus(userJid);
        String contact_status = DatabaseHelper.getInstance(this).getContactStatus(userJid);
        if (shareInfo == 1) {
            if (chatType == 1) {
                // Single contact: loads the photo, shows userImage and hides the view with id vs.
                ProfileImageUtils.loadProfileImage(this, userJid, userImage);
                userImage.setVisibility(View.VISIBLE);
                findViewById(R.id.vs).setVisibility(View.GONE);

                // Profile status 0 always shows the stored status text, or the default string when
                // that text is null or empty.
                if (profileStatus == 0) {

                    if (contact_status != null && !contact_status.equals(""))
                        statusText.setText(contact_status);
                    else
                        statusText.setText(getString(R.string.default_status));


                } else if (profileStatus == 1) {
                    RosterEntry entry = null;
                    try {
                        // With status 1 the roster entry decides. With no entry, the stored status
                        // is shown the same way as for status 0.
                        entry = XmppManager.getInstance(this).loadRoster().getEntry(userJid);
                    } catch (SaslAuthException e) {
                        e.printStackTrace();
                    }
                    if (entry != null) {
                        // a known roster entry shows its status only when subscribed to it
                        if (entry.getType() == RosterPacket.ItemType.both || entry.getType() == RosterPacket.ItemType.to) {
                            if (contact_status != null && !contact_status.equals(""))
                                statusText.setText(contact_status);
                            else
                                statusText.setText(getString(R.string.default_status));
                        }
                    } else {
                        if (contact_status != null && !contact_status.equals(""))
                            statusText.setText(contact_status);
                        else
                            statusText.setText(getString(R.string.default_status));
                    }
                }
            } else if (chatType == 2) {
                List<PickerConfig> pickerData = DatabaseHelper.getInstance(this).getContacts(userJid);
                // Type 2 shows the two team logos of the first stored picker entry, and an id of 0
                // clears that avatar. This needs getContacts to return at least one entry.
                if (pickerData.get(0).getTeam1Id() != 0) {
                    com.bumptech.glide.Glide.with(this).load(DatabaseHelper.getInstance(this).getTeamLogo(pickerData.get(0).getTeam1Id())).into(contactAvatar);

                } else {
                    contactAvatar.setImageResource(0);
                }
                if (pickerData.get(0).getTeam2Id() != 0) {
                    com.bumptech.glide.Glide.with(this).load(DatabaseHelper.getInstance(this).getTeamLogo(pickerData.get(0).getTeam2Id())).into(contactAvatar2);
                } else {
                    contactAvatar2.setImageResource(0);
                }

            } else if (chatType == 4) {
                userImage.setImageResource(R.drawable.avatar_group);
            } else {
                userImage.setImageResource(R.drawable.ic_settings_profile);
            }
        } else {
            // Without shared info, every chat type gets the generic icon and the default status.
            userImage.setImageResource(R.drawable.ic_settings_profile);
            statusText.setText(getString(R.string.default_status));
            userImage.setVisibility(View.VISIBLE);
            findViewById(R.id.vs).setVisibility(View.GONE);
        }
        String displayName = "";
        // Name order with shareInfo 1 is: contact name, then the identity form for an all-digit
        // local part, then the nickname, then the identity form again. Example: '12345@host' with
        // no contact name gets identity('12345') even when a nickname exists.
        if (shareInfo == 1) {

            if (contactName != null)
                displayName = contactName;
            else if (userJid.split("@")[0].matches("\\d+"))
                displayName = AppUtils.identity(userJid.split("@")[0]);
            else if (fetchedNickname != null) {
                displayName = fetchedNickname;
            } else {
                displayName = AppUtils.identity(userJid.split("@")[0]);
            }
        } else if (shareInfo == 0) {
            // shareInfo 0 prefers the nickname over the raw local part; any other shareInfo value
            // leaves the name empty.
            if (fetchedNickname == null) {
                displayName = userJid.split("@")[0];
            } else {
                displayName = fetchedNickname;
            }
        }
        toolbarHeader.setName(displayName);
        floatHeader.setName(displayName);
        // The subtitle always shows the jid's part before '@', whatever name was chosen.
        usernameTitle.setText(userJid.split("@")[0]);
    }

    /*
    restarts the loader of the room users.
     */
    private void reloadRoomUsers(String where) {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The columns the item click reads (userjid, nickname, avatar, userstatus) are among
        // these.
        String[] projection = {BaseColumns._ID, "userjid", "userteam",
                "nickname", "status", "lastseen", "profilephoto", "profilestatus", "readreceipt",
                "avatar", "isadmin", "email", "contactno", "userstatus"};

        // Selects members of this room, with userJid as the room id, whose status is 1 or 3.
        String where = "roomid = ? AND (userstatus = 1 OR userstatus = 3)";
        String[] selectionArgs = {userJid};

        // Rows are ordered by admin flag ascending, then by jid ignoring case.
        CursorLoader loader = new CursorLoader(this,
                ProviderContract.RoomUser.CONTENT_URI,
                projection,
                where,
                selectionArgs,
                "isadmin ASC, userjid COLLATE NOCASE ASC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapUserCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the old cursor when the loader resets, so the list stops reading from it.
        roomUserAdapter.swapCursor(null);
    }

    public void swapUserCursor(Loader<Cursor> loader, Cursor cursor) {
        roomUserAdapter.swapCursor(cursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads members each time the screen comes back to the front, for example after
        // GroupUpdateUserActivity.
        if (chatType == 2 || chatType == 4)
            reloadRoomUsers(null);
    }

    /*
    shows the toolbar header only while the app bar is fully collapsed
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Example: with a range of 300, an offset of -300 gives 1.0 and shows the header, and an
        // offset of -150 gives 0.5 and hides it.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        // The flag limits visibility changes to the moments the bar crosses between fully
        // collapsed and not.
        if (percentage == 1f && headerHidden) {
            toolbarHeader.setVisibility(View.VISIBLE);
            headerHidden = !headerHidden;
        } else if (percentage < 1f && !headerHidden) {
            toolbarHeader.setVisibility(View.GONE);
            headerHidden = !headerHidden;
        }
    }

}
