/*
 * Binds cursor rows for contacts, groups and team banters, choosing content by the row's
 * contacttype column. newView caches four child views in a holder tag. For bindView, type 1 gives
 * a profile image and a display name, type 4 the group avatar and the nickname, and type 2 both
 * team logos with the "vs" label. Rows of any other type return without changing the recycled
 * view.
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
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

public class BanterUserAdapter extends ResourceCursorAdapter {

    /**
     * Context kept from construction for database and Glide calls.
     */
    private Context context;

    public BanterUserAdapter(Context context, Cursor c) {
        super(context, R.layout.banteruser_list, c, 0);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context _context, Cursor c) {
        BanterUserAdapter.BanterUserViewHolder holder = (BanterUserAdapter.BanterUserViewHolder) view.getTag();

        // Contact rows prefer the stored contact name. When there is none, the jid part before '@'
        // is passed to AppUtils.identity, e.g. "12345@host" passes "12345".
        if (c.getInt(c.getColumnIndex("contacttype")) == 1) {
            ProfileImageUtils.loadProfileImage(_context, c.getString(c.getColumnIndex("jid")), holder.avatarView);
            String name = DatabaseHelper.getInstance(this.context).getContactName(c.getString(c.getColumnIndex("jid")));
            if(name != null){
                holder.nicknameView.setText(name);            }
            else {
                holder.nicknameView.setText(AppUtils.identity(c.getString(c.getColumnIndex("jid")).split("@")[0]));
            }
        } else if (c.getInt(c.getColumnIndex("contacttype")) == 4) {
            holder.avatarView.setImageResource(R.drawable.avatar_group);
            holder.nicknameView.setText(c.getString(c.getColumnIndex("nickname")));
        } else if(c.getInt(c.getColumnIndex("contacttype")) == 2) {
            // Team banter rows load one logo for the id in supportteam and one for the id in
            // opponentteam.
            com.bumptech.glide.Glide.with(this.context)
                    .load(DatabaseHelper.getInstance(this.context).getTeamLogo(c.getInt(c.getColumnIndex("supportteam"))))
                    .into(holder.avatarView);

            com.bumptech.glide.Glide.with(this.context)
                    .load(DatabaseHelper.getInstance(this.context).getTeamLogo(c.getInt(c.getColumnIndex("opponentteam"))))
                    .into(holder.opponentAvatarView);

            holder.nicknameView.setText(c.getString(c.getColumnIndex("nickname")));

            // Team banters keep the second logo and the "vs" label visible
            holder.opponentAvatarView.setVisibility(View.VISIBLE);
            holder.vsView.setVisibility(View.VISIBLE);
            // Returning here skips the hiding below, so only type 2 rows keep the second logo and
            // the "vs" label visible.
            return;
        } else {
            return;
        }
        // Contact and group rows show a single avatar. Hiding the second logo and the label here
        // stops a view recycled from a team row from still showing them.
        holder.opponentAvatarView.setVisibility(View.GONE);
        holder.vsView.setVisibility(View.GONE);
    }

    @Override
    public int getViewTypeCount() {
        return getCount() != 0 ? getCount() : 1;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = super.newView(context, c, parent);
        BanterUserAdapter.BanterUserViewHolder holder = new BanterUserAdapter.BanterUserViewHolder();
        holder.nicknameView = (EmojiTextView) view.findViewById(R.id.tv_nickname);
        holder.vsView = (TextView) view.findViewById(R.id.vs);
        holder.avatarView = (ImageView) view.findViewById(R.id.contact_avatar);
        holder.opponentAvatarView = (ImageView) view.findViewById(R.id.contact_avatar2);

        view.setTag(holder);
        return view;
    }

    private static class BanterUserViewHolder {
        EmojiTextView nicknameView;
        TextView vsView;
        ImageView avatarView;
        ImageView opponentAvatarView;
    }
}
