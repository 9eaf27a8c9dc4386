/*
 * Binds a list of CountryInfo items to banter rows that show a name and up to two team logos.
 * getView inflates banter_list_item once per new row and keeps its child views in a
 * BanterViewHolder stored as the row tag, so recycled rows reuse them. For each item it looks up
 * contacts by the item's jid through the DatabaseHelper singleton, takes the first match's two
 * team ids and has Glide load each team's logo. Every other widget in the row is hidden on each
 * bind.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.model.PickerConfig;

import java.util.ArrayList;
import java.util.List;

public class BanterAdapter2 extends BaseAdapter {

    private Context context;

    /**
     * Holds the caller's own list rather than a copy, so later changes to that list appear after
     * notifyDataSetChanged; the initial empty list is replaced in the constructor.
     */
    List<CountryInfo> items = new ArrayList<>();


    public BanterAdapter2(Context context, List<CountryInfo> objects) {

        this.context = context;

        items = objects;


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when items are inserted
        // or removed.
        return position;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class BanterViewHolder {
        EmojiTextView nameView;
        EmojiTextView messageView;
        TextView dateView;
        TextView unreadCountView;
        ImageView avatarView;
        ImageView avatar2View;
        ImageView statusView;
        AppCompatImageView muteView;
        Button joinButton;


    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        BanterViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.banter_list_item, null);

            holder = new BanterViewHolder();
            holder.nameView = (EmojiTextView) row.findViewById(R.id.tv_nickname);
            holder.messageView = (EmojiTextView) row.findViewById(R.id.tv_message);
            holder.dateView = (TextView) row.findViewById(R.id.tv_date);
            holder.unreadCountView = (TextView) row.findViewById(R.id.tv_unread_count);
            holder.avatarView = (ImageView) row.findViewById(R.id.conver_avatar);
            holder.avatar2View = (ImageView) row.findViewById(R.id.conver_avatar2);
            holder.statusView = (ImageView) row.findViewById(R.id.msgstatus);
            holder.muteView = row.findViewById(R.id.mute);
            holder.joinButton = row.findViewById(R.id.joinbanter);
            row.setTag(holder);
        } else {
            holder = (BanterViewHolder) row.getTag();
        }

        holder.nameView.setText(items.get(position).getCode());

        java.util.List<PickerConfig> contacts = DatabaseHelper.getInstance(context).getContacts(items.get(position).getJid());
        // With no matching contact both logos are cleared; otherwise only the first contact is
        // used, and a team id of 0 means that logo slot is empty.
        if (contacts.size() > 0) {
            if (contacts.get(0).getTeam1Id()!=0) {

                Glide.with(context).load(DatabaseHelper.getInstance(context).getTeamLogo( contacts.get(0).getTeam1Id())).into(holder.avatarView);

            } else {

                // Loading a null model makes Glide replace any earlier request on this recycled
                // view, and setImageResource(0) then clears a logo left over from the previous
                // item.
                Glide.with(context).load((String) null).into(holder.avatarView);
                holder.avatarView.setImageResource(0);
            }
            if (contacts.get(0).getTeam2Id()!=0) {
                Glide.with(context).load(DatabaseHelper.getInstance(context).getTeamLogo( contacts.get(0).getTeam2Id())).into(holder.avatar2View);
            } else {
                Glide.with(context).load((String) null).into(holder.avatar2View);
                holder.avatar2View.setImageResource(0);

            }
        } else {
            Glide.with(context).load((String) null).into(holder.avatarView);
            Glide.with(context).load((String) null).into(holder.avatar2View);
            holder.avatarView.setImageResource(0);
            holder.avatar2View.setImageResource(0);

        }


        // These widgets are hidden on every bind, new or recycled, so each row shows only the name
        // and the two logos.
        holder.messageView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.GONE);
        holder.unreadCountView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.muteView.setVisibility(View.GONE);
        holder.joinButton.setVisibility(View.GONE);

        return row;
    }

}
