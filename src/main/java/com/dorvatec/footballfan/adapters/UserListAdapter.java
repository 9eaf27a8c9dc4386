/*
 * Lists PlayerInfo entries in nearuser_list rows, each showing a name, a "Within ..." label and an
 * avatar. The name is DatabaseHelper's contact name for the username, falling back to
 * AppUtils.identity of the part before "@". The label text comes from getNationality and the
 * avatar source from getBirthDate, which is handed to Glide. Row views are looked up once per
 * inflated row and cached in a UserViewHolder kept in the tag.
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
import com.dorvatec.footballfan.model.PlayerInfo;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private Context context;
    private List<PlayerInfo> items;


    public UserListAdapter(Context context, List<PlayerInfo> items) {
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
        // The position doubles as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        UserViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = vi.inflate(R.layout.nearuser_list, null);

            holder = new UserViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.tv_banter);
            holder.avatarView = (ImageView) view.findViewById(R.id.conver_avatar);
            holder.distanceView = (TextView) view.findViewById(R.id.tv_distance);

            view.setTag(holder);
        } else {
            holder = (UserViewHolder) view.getTag();
        }

        String jid = items.get(i).getUsername();

        if (com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getContactName(jid) != null) {
            holder.nameView.setText(com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getContactName(jid));
        } else {
            holder.nameView.setText(com.dorvatec.footballfan.utils.AppUtils.identity(jid.split("@")[0]));
        }


        holder.distanceView.setText("Within " + items.get(i).getNationality());

        // With no image source, the placeholder drawable itself is loaded into the view. This
        // replaces any image a recycled row still showed from an earlier user.
        if(items.get(i).getBirthDate() != null){
            com.bumptech.glide.Glide.with(context).load(items.get(i).getBirthDate()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.drawable.ic_settings_profile).into(holder.avatarView);
        }else{
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.ic_settings_profile)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.avatarView);
        }

        return view;
    }

    public class UserViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView distanceView;
    }

}
