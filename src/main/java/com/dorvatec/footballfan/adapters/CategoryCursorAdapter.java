/*
 * Binds category rows from a Cursor into the layout given to the constructor, showing each
 * category's name and its Glide-loaded logo. In mode 1 it also shows a badge with the number of
 * checked teams. newView inflates the row through ResourceCursorAdapter and caches the three child
 * views in a CategoryViewHolder tag. bindView then reads the categoryname, categoryid and
 * categorylogo columns of the cursor's current row, so the cursor must hold those columns.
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

public class CategoryCursorAdapter extends ResourceCursorAdapter {
    private static final String TAG = "ak";
    Context context;
    int layoutResId;
    int mode;

    public CategoryCursorAdapter(Context context, int layoutResourceId, Cursor cursor, int mode) {
        // A flags value of 0 sets neither auto-requery nor content-observer registration, so the
        // cursor is shown as given until it is swapped.
        super(context, layoutResourceId, cursor, 0);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.mode = mode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CategoryViewHolder holder = (CategoryViewHolder) view.getTag();

        holder.title.setText(cursor.getString(cursor.getColumnIndex("categoryname")));

        // The badge shows only when mode is 1 and the database reports at least one checked team
        // for this categoryid. For example, a count of 3 displays "3", while a count of 0, or any
        // other mode, hides the badge with GONE so a recycled row drops its old count.
        if (mode == 1 && DatabaseHelper.getInstance(this.context).getCheckedTeamCount(cursor.getInt(cursor.getColumnIndex("categoryid"))) > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText("" + DatabaseHelper.getInstance(this.context)
                    .getCheckedTeamCount(cursor.getInt(cursor.getColumnIndex("categoryid"))));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        // DiskCacheStrategy.ALL keeps both the downloaded and the resized logo on disk, so rows
        // scrolled back into view reuse them.
        com.bumptech.glide.Glide.with(this.context).load(cursor.getString(cursor.getColumnIndex("categorylogo")))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.avatar);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        CategoryViewHolder holder = new CategoryViewHolder();
        holder.title = (TextView) view.findViewById(R.id.label_title);
        holder.unreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);

        // bindView casts this tag without checking, so every view it binds must have come from
        // this method.
        view.setTag(holder);

        return view;
    }

    /**
     * Standard ViewHolder pattern. Caches view lookups.
     */
    static class CategoryViewHolder {
        TextView title;
        TextView unreadCount;
        ImageView avatar;
    }
}
