/*
 * Shows one color swatch per entry of a string array by setting each row's background to the color
 * parsed from the string at its position. A row is inflated from the given layout only when none
 * is recycled. The holder holds no views.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ColorArrayAdapter extends ArrayAdapter<String> {
    String[] colors = null;
    Context context;
    int layoutResId;

    public ColorArrayAdapter(Context context, int layoutResourceId, String[] colors) {
        super(context, layoutResourceId, colors);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.colors = colors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ColorViewHolder holder;

        if (row == null) {

            // The Context is cast to Activity to reach its inflater, so this adapter must be built
            // with an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ColorViewHolder();

            row.setTag(holder);

        } else {
            holder = (ColorViewHolder) row.getTag();
        }

        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name, and
        // throws IllegalArgumentException for anything else.
        row.setBackgroundColor(Color.parseColor(colors[position]));

        return row;
    }

    static class ColorViewHolder {

    }
}
