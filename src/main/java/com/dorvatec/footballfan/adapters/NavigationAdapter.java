/*
 * Feeds a RecyclerView with one row per Standing. Each holder inflates
 * activity_navigation_bar_main and shows an icon, a title and an optional badge count. items and
 * badgeCounts are parallel lists read at the same index, so badgeCounts needs at least as many
 * entries as items.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.model.Standing;

import java.util.List;
import java.util.Locale;

public class NavigationAdapter extends RecyclerView.Adapter {

    private List<Standing> items;
    private List<Integer> badgeCounts;
    private LayoutInflater inflater;
    private Context context;


    public NavigationAdapter(Context context, List<Standing> items, List<Integer> badgeCounts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.badgeCounts = badgeCounts;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NavigationViewHolder holder = (NavigationViewHolder) viewHolder;
        bindItem(holder, i);
    }


    /**
     * The Standing's rank is passed straight to setImageResource, so it must hold a drawable
     * resource id. A non-zero badge count is shown as text, for example 3 shows "3". A count of 0
     * hides the badge with GONE, which frees its space.
     */
    public void bindItem(NavigationViewHolder holder, int i) {
        Standing standing = items.get(i);
        holder.iconView.setImageResource(standing.getRank());
        holder.titleView.setText(standing.getName());

        if (badgeCounts.get(i) != 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.format(Locale.ENGLISH, "%s", badgeCounts.get(i)));
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflating with the parent but with attachToRoot false gives the row layout params from
     * viewGroup without adding it, since RecyclerView attaches rows itself. The view type argument
     * is ignored, so every row uses the same layout.
     */
    public NavigationViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.activity_navigation_bar_main, viewGroup, false);
        return new NavigationViewHolder(view);

    }


    class NavigationViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView badgeView;


        NavigationViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            badgeView = (TextView) itemView.findViewById(R.id.badge);
        }
    }

}
