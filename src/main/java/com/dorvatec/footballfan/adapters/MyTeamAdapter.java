/*
 * Lists Tag items by their label, using the myteam_list_item layout but hiding its grid_rel
 * container. getView inflates the layout only when no recycled view is given and caches the text
 * view and container in a MyTeamViewHolder tag. On every bind it then sets the label and hides the
 * container.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class MyTeamAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list are read directly by getCount and getView.
     */
    List<Tag> items = new ArrayList<Tag>();
    private Context context;

    public MyTeamAdapter(Context context, List<Tag> items) {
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

        // The position doubles as the id, so a row's id shifts when items are inserted or removed
        // before it.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyTeamViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.myteam_list_item, null);
            holder = new MyTeamViewHolder();
            holder.text = (EmojiTextView) convertView.findViewById(R.id.android_gridview_text);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.grid_rel);
            convertView.setTag(holder);
        } else {

            holder = (MyTeamViewHolder) convertView.getTag();
        }
        holder.text.setText(items.get(position).getLabel());
        // The container is hidden on every bind, not only at inflation, so recycled rows are
        // covered as well.
        holder.container.setVisibility(View.GONE);

        return convertView;
    }

    public class MyTeamViewHolder {
        RelativeLayout container;
        EmojiTextView text;
    }
}
