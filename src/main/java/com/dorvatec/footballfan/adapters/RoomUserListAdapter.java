/*
 * Fills room member rows in the roomuser_list layout from a List of RoomUser objects, in one of
 * two display modes fixed at construction. getView inflates the layout only when no view is
 * recycled and caches five child views in a RoomUserListViewHolder tag. It then fills the row for
 * mode 2 (team logo and default status) or mode 4 (personal avatar and status text). Names come
 * from DatabaseHelper contacts unless XmppManager.contactSyncing is set, and the blocked label
 * follows ProfileImageUtils.userStatusToCode.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.RoomUser;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.List;

public class RoomUserListAdapter extends BaseAdapter {

    private Context context;
    private int mode;
    /**
     * The list is held by reference, and getCount and getView read it on every call.
     */
    private List<RoomUser> items;

    public RoomUserListAdapter(Context context, List<RoomUser> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    /**
     * This gives typed access to a row; getItem returns the same object as an Object.
     */
    public RoomUser getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getItemAt(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        // The position serves as the row id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on every call, including when a recycled view makes it
        // unnecessary.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RoomUserListViewHolder holder = null;

        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the row's layout params
            // without adding the view to the parent.
            convertView = inflater.inflate(R.layout.roomuser_list, parent, false);
            holder = new RoomUserListViewHolder();
            holder.name = (EmojiTextView) convertView.findViewById(R.id.tv_nickname);
            holder.status = (EmojiTextView) convertView.findViewById(R.id.tv_status);
            holder.avatar = (ImageView) convertView.findViewById(R.id.conver_avatar);
            holder.adminLabel = (TextView) convertView.findViewById(R.id.isadmin);
            holder.blockedLabel = (TextView) convertView.findViewById(R.id.isblocked);

            convertView.setTag(holder);
        } else {
            holder = (RoomUserListViewHolder) convertView.getTag();
        }

        RoomUser user = items.get(position);

        if (mode == 2) {

            // The part of the jid before "@" is compared with the stored username: "1234@host"
            // yields "1234", and a jid without "@" is compared whole.
            if (user.getJid().split("@")[0]
                    .equals(AppPreferences.getUsername(context)))
                holder.name.setText("You");
            else {
                String name = null;
                // While contactSyncing is true the contact table is not queried, so names show as
                // the jid's local part until the row is redrawn after syncing.
                if (!XmppManager.contactSyncing){
                    name = DatabaseHelper.getInstance(context).getContactName(user.getJid());
                }

                if (name != null) {
                    holder.name.setText(name);
                } else {
                    holder.name.setText(user.getJid().split("@")[0]);
                }
            }

            // The logo is that of the user's team id, looked up through
            // DatabaseHelper.getTeamLogo, with the profile icon shown as a placeholder while it
            // loads.
            com.bumptech.glide.Glide.with(context).load(DatabaseHelper.getInstance(context)
                    .getTeamLogo(user.getTeamId()))
                    .placeholder(R.drawable.ic_settings_profile)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.avatar);
            holder.status.setText(context.getString(R.string.default_status));

            if (user.isAdmin()) {
                holder.adminLabel.setText(R.string.banter_room_admin);
                holder.adminLabel.setVisibility(View.VISIBLE);
            } else {
                holder.adminLabel.setVisibility(View.GONE);
            }

            // status code 3 marks a blocked user
            if (ProfileImageUtils.userStatusToCode(user.getUserStatus()) == 3) {
                holder.blockedLabel.setText("Blocked");
                // Blocked rows make the label visible, and every other row hides it with GONE, so
                // a recycled row drops an earlier "Blocked".
                holder.blockedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.blockedLabel.setVisibility(View.GONE);
            }

        } else if (mode == 4) {

            // The user's own row shows their own avatar, center-cropped, and their status text as
            // stored, with no default-status fallback.
            if (user.getJid().split("@")[0]
                    .equals(AppPreferences.getUsername(context))) {
                holder.name.setText("You");
                com.bumptech.glide.Glide.with(context).load(user.getAvatar()).centerCrop()
                        .placeholder(R.drawable.ic_settings_profile)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.avatar);

                holder.status.setText(user.getStatus());

            } else {

                String name = null;
                if (!XmppManager.contactSyncing){
                    name = DatabaseHelper.getInstance(context).getContactName(user.getJid());
                }

                if (name != null) {
                    holder.name.setText(name);
                } else {
                    holder.name.setText(user.getJid().split("@")[0]);
                }

                String statusMessage = user.getStatus();

                // Other members' pictures are loaded by jid through ProfileImageUtils rather than
                // from the RoomUser's avatar field.
                ProfileImageUtils.loadProfileImage(context, user.getJid(), holder.avatar);

                if (statusMessage != null && !statusMessage.equals("")) {
                    holder.status.setText(statusMessage);
                } else {
                    holder.status.setText(context.getString(R.string.default_status));
                }
            }

            // The admin and blocked labels are set the same way in both modes, after the
            // mode-specific name, avatar and status.
            if (user.isAdmin()) {
                holder.adminLabel.setText(R.string.banter_room_admin);
                holder.adminLabel.setVisibility(View.VISIBLE);
            } else {
                holder.adminLabel.setVisibility(View.GONE);
            }

            if (ProfileImageUtils.userStatusToCode(user.getUserStatus()) == 3) {
                holder.blockedLabel.setText("Blocked");
                holder.blockedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.blockedLabel.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    /**
     * Standard ViewHolder pattern. Caches view lookups.
     */
    static class RoomUserListViewHolder {
        EmojiTextView name;
        EmojiTextView status;
        ImageView avatar;
        TextView adminLabel;
        TextView blockedLabel;
    }
}
