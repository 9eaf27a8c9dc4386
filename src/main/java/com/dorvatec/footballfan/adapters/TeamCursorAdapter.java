package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;

/**
 * Shows a team name and logo for each cursor row in gridview_layout.
 */
public class TeamCursorAdapter extends ResourceCursorAdapter {
    Cursor cursor;
    private Context context;

    public TeamCursorAdapter(Context context, Cursor _c) {
        super(context, R.layout.gridview_layout, _c, 0);
        this.cursor = _c;
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is attached in newView, and rows reach bindView only after newView has built
        // them.
        final TeamViewHolder holder = (TeamViewHolder) view.getTag();

        holder.name.setText(cursor.getString(cursor.getColumnIndex("teamname")));
        com.bumptech.glide.Glide.with(this.context).load(cursor.getString(cursor.getColumnIndex("teamlogo")))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.logo);

    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        TeamViewHolder holder = new TeamViewHolder();
        holder.name = (TextView) view.findViewById(R.id.android_gridview_text);
        holder.logo = (ImageView) view.findViewById(R.id.android_gridview_image);

        view.setTag(holder);

        return view;
    }

    /**
     * Standard ViewHolder pattern. Caches view lookups.
     */
    static class TeamViewHolder {
        TextView name;
        ImageView logo;
    }
}
