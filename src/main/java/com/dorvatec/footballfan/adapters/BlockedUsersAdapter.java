/*
 * Binds a cursor of blocked entries into list rows. Each row holds three alternative layouts, for
 * one-to-one contacts, banter rooms and groups, and only the one matching the row's contacttype
 * column is shown. newView inflates the row once and caches its child views in a holder tag.
 * bindView reads that holder, decides whether to show a section header by peeking at the previous
 * row's type, and fills names and avatars from the cursor and from DatabaseHelper lookups. Headers
 * appear once per type only when the cursor is ordered by contact type.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.model.PickerConfig;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.List;
import java.util.TreeSet;

public class BlockedUsersAdapter extends ResourceCursorAdapter {
    private Context context;
    private TreeSet<Integer> checkedPositions = new TreeSet<>();

    XmppManager database;

    /**
     * Flags of 0 register no content observer, so the list shows new data only when a new cursor
     * is supplied.
     */
    public BlockedUsersAdapter(Context context, Cursor c) {
        super(context, R.layout.blocked_user_list_item, c, 0);
        this.context = context;
        database = XmppManager.getInstance(context);
    }

    /**
     * Reads the contacttype column of the current row: 1 is a one-to-one contact, 2 a banter room
     * and 4 a group, and bindView shows any other value as an empty row.
     */
    private int getContactType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("contacttype"));
    }

    /**
     * Steps the cursor back one row to compare types, then forward again, so bindView keeps
     * reading from the same row. The first row always counts as a new type. For example, types 1,
     * 1, 2 give false, true, false, so headers show on rows 0 and 2.
     */
    private boolean isSameTypeAsPrevious(int contactType, Cursor cursor) {
        int position = cursor.getPosition();
        if (position > 0) {
            if (cursor.moveToPrevious()) {
                int prevContactType = getContactType(cursor);
                cursor.moveToNext();
                return (contactType == prevContactType);
            }
        }
        return false;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        BlockedUserViewHolder viewHolder = (BlockedUserViewHolder) view.getTag();

        // the section header is shown only on the first row of each contact type
        boolean visible = !isSameTypeAsPrevious(getContactType(cursor), cursor);
        // A new type whose value is not 1, 2 or 4 has no header text, so its label is hidden.
        if (visible) {
            if (getContactType(cursor) == 1) {
                viewHolder.typeLabel.setText(context.getResources().getString(R.string.blocked_fans));
                viewHolder.typeLabel.setVisibility(View.VISIBLE);
            } else if (getContactType(cursor) == 2) {
                viewHolder.typeLabel.setText(context.getResources().getString(R.string.blocked_banter));
                viewHolder.typeLabel.setVisibility(View.VISIBLE);
            } else if (getContactType(cursor) == 4) {
                viewHolder.typeLabel.setText(context.getResources().getString(R.string.blocked_group));
                viewHolder.typeLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.typeLabel.setVisibility(View.GONE);
            }
        } else {
            // Hidden explicitly because a recycled row may still show the label from an earlier
            // binding.
            viewHolder.typeLabel.setVisibility(View.GONE);
        }

        if (getContactType(cursor) == 1) {
            viewHolder.oneToOneBlockLayout.setVisibility(View.VISIBLE);
            viewHolder.banterBlockLayout.setVisibility(View.GONE);
            viewHolder.groupBlockLayout.setVisibility(View.GONE);
        } else if (getContactType(cursor) == 2) {
            viewHolder.oneToOneBlockLayout.setVisibility(View.GONE);
            viewHolder.banterBlockLayout.setVisibility(View.VISIBLE);
            viewHolder.groupBlockLayout.setVisibility(View.GONE);

        } else if (getContactType(cursor) == 4) {
            viewHolder.oneToOneBlockLayout.setVisibility(View.GONE);
            viewHolder.banterBlockLayout.setVisibility(View.GONE);
            viewHolder.groupBlockLayout.setVisibility(View.VISIBLE);
        } else {
            // An unknown type hides all three layouts and returns before any name or avatar
            // lookups, leaving the row blank.
            viewHolder.oneToOneBlockLayout.setVisibility(View.GONE);
            viewHolder.banterBlockLayout.setVisibility(View.GONE);
            viewHolder.groupBlockLayout.setVisibility(View.GONE);
            return;
        }

        //contact type is one to one
        if (getContactType(cursor) == 1) {

            //get the correct contact avatar url and set it
            ProfileImageUtils.loadProfileImage(context, cursor.getString(cursor.getColumnIndex("jid")), viewHolder.contactAvatar);

            // Prefers the stored contact name; when DatabaseHelper has none, the part of the JID
            // before "@" is shown, e.g. "user7@server" becomes "user7".
            String contactName = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("jid")));
            if (contactName != null) {

                viewHolder.oneToOneName.setText(contactName);
            } else {
                viewHolder.oneToOneName.setText(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]);
            }
        }

        //contact type is banter
        else if (getContactType(cursor) == 2) {

            // Banter rows show the room name together with the blocked member's name, which is
            // resolved as in the one-to-one case.
            viewHolder.roomNameView.setText(cursor.getString(cursor.getColumnIndex("roomname")));
            String contactName = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("jid")));
            if (contactName != null) {

                viewHolder.banterUserName.setText(contactName);
            } else {
                viewHolder.banterUserName.setText(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]);
            }


            //set banter avatar

            List<PickerConfig> contacts = DatabaseHelper.getInstance(this.context).getContacts(cursor.getString(cursor.getColumnIndex("roomjid")));

            // The first entry that getContacts returns for the room JID supplies both team IDs,
            // and each team's logo is loaded by Glide into avatar and avatar2 respectively.
            String contactDisplay1 = DatabaseHelper.getInstance(this.context).getTeamLogo(contacts.get(0).getTeam1Id());
            com.bumptech.glide.Glide.with(this.context).load(contactDisplay1).into(viewHolder.avatar);

            String contactDisplay2 = DatabaseHelper.getInstance(this.context).getTeamLogo(contacts.get(0).getTeam2Id());
            com.bumptech.glide.Glide.with(this.context).load(contactDisplay2).into(viewHolder.avatar2);


        }

        //contact type is group
        else if (getContactType(cursor) == 4) {
            viewHolder.groupName.setText(cursor.getString(cursor.getColumnIndex("roomname")));

            // Groups always use the bundled group drawable rather than a per-room image.
            com.bumptech.glide.Glide.with(this.context).load(Integer.valueOf(R.drawable.avatar_group))
                    .into(viewHolder.groupAvatar);

            String contactName = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("jid")));
            if (contactName != null) {

                viewHolder.groupUserName.setText(contactName);
            } else {
                viewHolder.groupUserName.setText(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]);
            }

        }

    }

    /**
     * Reports one view type per row, with 1 as the floor for an empty cursor, since a list adapter
     * must report at least one type.
     */
    @Override
    public int getViewTypeCount() {
        if (getCount() != 0)
            return getCount();
        else
            return 1;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // super.newView inflates blocked_user_list_item. The views of all three sub-layouts are
        // looked up here once and stored as the tag, so bindView avoids repeated findViewById
        // calls.
        View view = super.newView(context, cursor, parent);
        BlockedUserViewHolder viewHolder = new BlockedUserViewHolder();
        viewHolder.typeLabel = (TextView) view.findViewById(R.id.blocked_type);
        viewHolder.banterBlockLayout = (RelativeLayout) view.findViewById(R.id.banter_block_layout);
        viewHolder.roomNameView = (EmojiTextView) view.findViewById(R.id.tv_nickname);
        viewHolder.avatar = (ImageView) view.findViewById(R.id.conver_avatar);
        viewHolder.avatar2 = (ImageView) view.findViewById(R.id.conver_avatar2);
        viewHolder.banterUserName = (EmojiTextView) view.findViewById(R.id.banter_blocked_usre_name);


        viewHolder.oneToOneBlockLayout = (RelativeLayout) view.findViewById(R.id.one_to_block_layout);
        viewHolder.oneToOneName = (EmojiTextView) view.findViewById(R.id.tv_nickname_one_to_one);
        viewHolder.contactAvatar = (CircularImageView) view.findViewById(R.id.contact_avatar);


        viewHolder.groupBlockLayout = (RelativeLayout) view.findViewById(R.id.group_block_layout);
        viewHolder.groupName = (EmojiTextView) view.findViewById(R.id.tv_groupname);
        viewHolder.groupAvatar = (CircularImageView) view.findViewById(R.id.group_avatar);
        viewHolder.groupUserName = (EmojiTextView) view.findViewById(R.id.group_usre_name);

        view.setTag(viewHolder);

        return view;
    }


    /**
     * Holds the child views of one row. All three layout groups exist in every row, and bindView
     * toggles which one is visible.
     */
    private static class BlockedUserViewHolder {
        TextView typeLabel;

        //banter views start
        RelativeLayout banterBlockLayout;
        EmojiTextView roomNameView;
        EmojiTextView banterUserName;
        ImageView avatar;
        ImageView avatar2;
        //banter views end


        //1to1 views start
        RelativeLayout oneToOneBlockLayout;
        EmojiTextView oneToOneName;
        CircularImageView contactAvatar;
        //1to1 views end


        //group views start
        RelativeLayout groupBlockLayout;
        EmojiTextView groupName;
        CircularImageView groupAvatar;
        EmojiTextView groupUserName;
        //group views end

    }
}
