/*
 * Shows a list of people who liked an item, each given as a JSON object with "username" and
 * "avatar" fields. getView recycles rows through a LikeViewHolder kept in the view tag. Each name
 * is shown as "You" for the stored username, as the saved contact name when one exists, or else as
 * the username cut at '@'.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.utils.AppPreferences;

import java.util.ArrayList;

import org.json.JSONObject;

public class LikesAdapter extends BaseAdapter {

    Context context;
    ArrayList<JSONObject> items;

    public LikesAdapter(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikeViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise its tagged holder is
        // reused.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_likes_item, null);

            holder = new LikeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LikeViewHolder) convertView.getTag();
        }

        try {
            JSONObject like = items.get(position);
            if(like.optString("username").equals(AppPreferences.getUsername(context))) {
                holder.nameView.setText("You");
            } else {
                if(DatabaseHelper.getInstance(context).getContactName(like.optString("username")) != null){
                    holder.nameView.setText(DatabaseHelper.getInstance(context).getContactName(like.optString("username")));            }
                else {
                    // Only the part before '@' is shown, e.g. "fan1@host" becomes "fan1". A
                    // username without '@' is shown whole.
                    holder.nameView.setText(like.optString("username").split("@")[0]);
                }            }

                // Glide shows the profile placeholder until the avatar loads and caches the image
                // on disk.
                com.bumptech.glide.Glide.with(context)
                        .load(like.optString("avatar"))
                        .placeholder(R.drawable.ic_settings_profile)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(holder.avatarView);

        } catch (Exception e) {
            // Any exception while filling the row is printed, and the view is returned with what
            // it last showed.
            e.printStackTrace();
        }

        return convertView;
    }

    class LikeViewHolder {
        CircularImageView avatarView;
        TextView nameView;

        public LikeViewHolder(View itemView) {
            avatarView = (CircularImageView) itemView.findViewById(R.id.avatar_image);
            nameView = (TextView) itemView.findViewById(R.id.label_name);
        }
    }
}
