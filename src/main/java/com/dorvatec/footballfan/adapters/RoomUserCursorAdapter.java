/*
 * Binds room member rows from a Cursor into the roomuser_list layout, in one of two display modes
 * fixed at construction. In both modes a row shows "You" when the local part of its userjid
 * matches the stored username. Otherwise it shows a contact name from DatabaseHelper, falling back
 * to that local part. Admin and blocked labels come from the isadmin and userstatus columns. Mode
 * 2 shows the member's team logo and the default status, while mode 4 shows personal avatars and
 * status messages. newView caches the five child views in the RoomUserViewHolder tag that bindView
 * reads.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

public class RoomUserCursorAdapter extends ResourceCursorAdapter {
    /**
     * This keeps the constructor's cursor, but bindView reads the cursor it is handed on each call
     * instead.
     */
    Cursor cursor;
    int mode;
    private Context context;

    public RoomUserCursorAdapter(Context context, Cursor _c, int mode) {
        super(context, R.layout.roomuser_list, _c, 0);
        this.cursor = _c;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final RoomUserViewHolder holder = (RoomUserViewHolder) view.getTag();

        if (mode == 2) {

            // The part of the jid before "@" is compared with the stored username: "1234@host"
            // yields "1234", and a jid without "@" is compared whole because split returns the
            // full string.
            if (cursor.getString(cursor.getColumnIndex("userjid")).split("@")[0]
                    .equals(AppPreferences.getUsername(context)))
                holder.name.setText("You");
            else {
                // A null contact name falls back to the local part of the jid, so the name view is
                // never left with a previous row's text.
                String name = DatabaseHelper.getInstance(context)
                        .getContactName(cursor.getString(cursor.getColumnIndex("userjid")));
                if (name != null) {
                    holder.name.setText(name);
                } else {
                    holder.name.setText(cursor.getString(cursor.getColumnIndex("userjid")).split("@")[0]);
                }
            }

            // The logo is that of the member's userteam, looked up through
            // DatabaseHelper.getTeamLogo, with the profile icon shown as a placeholder while it
            // loads.
            com.bumptech.glide.Glide.with(this.context).load(DatabaseHelper.getInstance(this.context)
                    .getTeamLogo(cursor.getInt(cursor.getColumnIndex("userteam")))).
                    placeholder(R.drawable.ic_settings_profile)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(holder.avatar);
            holder.status.setText(this.context.getString(R.string.default_status));

            // An isadmin value of 1 sets the admin text and shows the label; any other value hides
            // it with GONE so a recycled row loses a stale label.
            if (cursor.getInt(cursor.getColumnIndex("isadmin")) == 1) {
                holder.adminLabel.setText(R.string.banter_room_admin);
                holder.adminLabel.setVisibility(View.VISIBLE);
            } else {
                holder.adminLabel.setVisibility(View.GONE);
            }

            // user status 3 marks a blocked user
            if (cursor.getInt(cursor.getColumnIndex("userstatus")) == 3)
                holder.blockedLabel.setText("Blocked");
            else
                holder.blockedLabel.setText("");

        } else if (mode == 4) {

            // For the user's own row in mode 4, the avatar and status columns of the cursor are
            // used directly; other members' pictures are loaded by jid through ProfileImageUtils.
            if (cursor.getString(cursor.getColumnIndex("userjid")).split("@")[0]
                    .equals(AppPreferences.getUsername(context))) {
                holder.name.setText("You");

                // centerCrop fills the avatar view and crops any overflow; no disk cache strategy
                // is set here, so Glide's default applies.
                com.bumptech.glide.Glide.with(context).load(cursor.getString(cursor.getColumnIndex("avatar"))).
                        centerCrop()
                        .placeholder(R.drawable.ic_settings_profile)
                        .into(holder.avatar);
                holder.status.setText(cursor.getString(cursor.getColumnIndex("status")));

            } else {
                String name = DatabaseHelper.getInstance(context)
                        .getContactName(cursor.getString(cursor.getColumnIndex("userjid")));
                if (name != null) {
                    holder.name.setText(name);
                } else {
                    holder.name.setText(cursor.getString(cursor.getColumnIndex("userjid")).split("@")[0]);
                }

                String statusMessage = cursor.getString(cursor.getColumnIndex("status"));
                ProfileImageUtils.loadProfileImage(context, cursor.getString(cursor.getColumnIndex("userjid")), holder.avatar);
                if (statusMessage != null && !statusMessage.equals("")) {
                    holder.status.setText(statusMessage);
                } else {
                    holder.status.setText(this.context.getString(R.string.default_status));
                }
            }

            // Only the visibility changes in this mode; the label keeps whatever text it already
            // has.
            if (cursor.getInt(cursor.getColumnIndex("isadmin")) == 1) {
                holder.adminLabel.setVisibility(View.VISIBLE);
            } else {
                holder.adminLabel.setVisibility(View.GONE);
            }

            // The blocked label is cleared rather than hidden, so its visibility stays as the
            // layout defines it.
            if (cursor.getInt(cursor.getColumnIndex("userstatus")) == 3) {
                holder.blockedLabel.setText("Blocked");
            } else {
                holder.blockedLabel.setText("");
            }
        }
    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        // The holder is stored as the view's tag so bindView can skip findViewById on every bind.
        RoomUserViewHolder holder = new RoomUserViewHolder();
        holder.name = (EmojiTextView) view.findViewById(R.id.tv_nickname);
        holder.status = (EmojiTextView) view.findViewById(R.id.tv_status);
        holder.avatar = (ImageView) view.findViewById(R.id.conver_avatar);
        holder.adminLabel = (TextView) view.findViewById(R.id.isadmin);
        holder.blockedLabel = (TextView) view.findViewById(R.id.isblocked);

        view.setTag(holder);

        return view;
    }

    /**
     * Standard ViewHolder pattern. Caches view lookups.
     */
    static class RoomUserViewHolder {
        EmojiTextView name;
        EmojiTextView status;
        ImageView avatar;
        TextView adminLabel;
        TextView blockedLabel;
    }


}
