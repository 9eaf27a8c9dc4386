/*
 * Binds rows of an image bucket cursor to grid cells. Each cell shows the bucket's display name,
 * its count and a thumbnail loaded by Glide from the DATA path. newView inflates grid_item once
 * per recycled view and caches its child views in a holder tag, which bindView then reads.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;

public class BucketCursorAdapter extends ResourceCursorAdapter {
    LayoutInflater inflater;
    Context context;

    public BucketCursorAdapter(Context context, Cursor c, int flags) {
        super(context, R.layout.grid_item, c, 0);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BucketViewHolder holder = (BucketViewHolder) view.getTag();
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select the
        // bucket name, the "count" alias or DATA.
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
        holder.count.setText(cursor.getString(cursor.getColumnIndexOrThrow("count")));
        // Glide shows the dark background color until the file at DATA has decoded, then
        // center-crops it into the cell.
        com.bumptech.glide.Glide.with(this.context)
                .load(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)))
                .placeholder(R.color.background_dark)
                .centerCrop()
                .into(holder.thumbnail);

    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result = super.newView(context, cursor, parent);
        BucketViewHolder holder = new BucketViewHolder();
        holder.title = (TextView) result.findViewById(R.id.textView);
        holder.count = (TextView) result.findViewById(R.id.textView1);
        holder.thumbnail = (ImageView) result.findViewById(R.id.imageView);
        // bindView depends on this tag, so every view it receives must come from newView.
        result.setTag(holder);
        return result;
    }



    static class BucketViewHolder {
        TextView title;
        TextView count;
        ImageView thumbnail;
    }

}
