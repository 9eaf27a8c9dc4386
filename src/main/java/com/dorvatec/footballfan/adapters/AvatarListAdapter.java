/*
 * Backs a list or grid with a caller-supplied list of CountryInfo rows, showing each row's code as
 * its label beside one fixed placeholder image. getView inflates the myteam_list_item layout only
 * when no recycled view is offered, keeps the two child views in an AvatarListViewHolder stored as
 * the view's tag, and rebinds the text and image on every call.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class AvatarListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, so getCount and getView see
     * later changes made to that list.
     */
    List<CountryInfo> items = new ArrayList<CountryInfo>();
    private Context context;

    public AvatarListAdapter(Context context, List<CountryInfo> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int arg0) {

        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        // The position serves as the id, so an id names a slot rather than a particular country.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AvatarListViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myteam_list_item, null);
            holder = new AvatarListViewHolder();
            holder.label = (EmojiTextView) convertView.findViewById(R.id.android_gridview_text);
            holder.image = (ImageView) convertView.findViewById(R.id.android_gridview_image);
            convertView.setTag(holder);
        } else {

            // A recycled row already carries the holder set when it was inflated, so the
            // findViewById lookups are skipped.
            holder = (AvatarListViewHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position).getCode());
        // feed the holder with the new data for row view
        holder.image.setImageResource(R.drawable.empty_group_avtar);
        return convertView;
    }

    public class AvatarListViewHolder {
        EmojiTextView label;
        ImageView image;
    }
}
