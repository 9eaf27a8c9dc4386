/*
 * Lists RangeOption labels as rows inflated from miles_item, reusing recycled rows through a
 * holder stored in the view tag. The list passed to the constructor is kept by reference, so later
 * changes to it show up after notifyDataSetChanged.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.model.RangeOption;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private Context context;
    List<RangeOption> items=new ArrayList<RangeOption>();

    public ContactListAdapter(Context context, List<RangeOption> items) {
        this.context=context;
        this.items=items;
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
        // Item ids are just positions, so an id does not follow an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;

        // A new row is inflated only when there is nothing to recycle; otherwise the cached holder
        // is reused and only the label text changes.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.miles_item, null);
            holder = new ContactViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.android_gridview_text);

            convertView.setTag(holder);
        }
        else {
            holder = (ContactViewHolder) convertView.getTag();
        }


        holder.label.setText(items.get(position).getLabel());




        return convertView;
    }



    public class ContactViewHolder {

        TextView label;

    }
}
