/*
 * Drives a horizontal RecyclerView strip of CountryLabel thumbnails. Each item's code is loaded by
 * Glide as the image source. One position can be marked selected: it is drawn in full color and
 * fully opaque, and every other item is grayscale at half opacity. Taps report the tapped position
 * to the IndexListener, and the caller then marks it with setSelectedPosition, which redraws the
 * whole strip.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.views.IndexListener;

import java.util.List;

public class MediaImageAdapter extends RecyclerView.Adapter {

    List<com.dorvatec.footballfan.model.CountryLabel> items;
    com.dorvatec.footballfan.views.IndexListener callback;
    /**
     * -1 matches no position, so every thumbnail starts dimmed until a selection is set.
     */
    int selectedPosition=-1;
    Activity activity;

    public MediaImageAdapter(Activity activity, List<com.dorvatec.footballfan.model.CountryLabel> items, IndexListener callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createItemHolder always returns an ImageViewHolder.
        bindItem((ImageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void bindItem(final ImageViewHolder holder, final int position) {
        com.bumptech.glide.Glide.with(activity)
                .load(items.get(position).getCode())
                .into(holder.thumbnail);
        // Both branches set a filter and an alpha, so a recycled view never keeps the other state.
        // For example, with selectedPosition 2, item 2 gets saturation 1 and alpha 1.0, and item 0
        // gets saturation 0 and alpha 0.5.
        float alpha = 0.5f;
        ColorMatrix matrix = new ColorMatrix();
        if(this.selectedPosition!=position) {
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.thumbnail.setColorFilter(filter);
            holder.thumbnail.setAlpha(alpha);
        }else {
            alpha = 1.0f;
            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.thumbnail.setColorFilter(filter);
            holder.thumbnail.setAlpha(alpha);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is captured when the item is bound, so the listener reports the
                // index from the most recent bind.
                callback.onSelected(position);
            }
        });

    }

    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_horizontal, null);

        ImageViewHolder holder = new ImageViewHolder(view);

        return holder;
    }

    public void setSelectedPosition(int position) {
        selectedPosition=position;
        // A full refresh rebinds every item, so both the old and the new selected item redraw with
        // the right filter.
        notifyDataSetChanged();
    }
}
