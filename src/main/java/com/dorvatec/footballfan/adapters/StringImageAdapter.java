/*
 * Shows a horizontal RecyclerView strip of images loaded by Glide from plain strings. The selected
 * position is drawn in full color and fully opaque, and the rest are grayscale at half opacity.
 * Taps report the position through IndexListener, and the caller marks the choice with
 * setSelectedPosition, which rebinds every item.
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

public class StringImageAdapter extends RecyclerView.Adapter {

    List<String> items;
    com.dorvatec.footballfan.views.IndexListener callback;
    /**
     * -1 matches no position, so all items start dimmed.
     */
    int selectedPosition=-1;
    Activity activity;

    public StringImageAdapter(Activity activity, List<String> items, IndexListener callback) {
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
                .load(items.get(position))
                .into(holder.thumbnail);
        float alpha = 0.5f;
        ColorMatrix matrix = new ColorMatrix();
        // Both branches set a filter and an alpha, so recycled holders never keep the previous
        // item's look. For example, with selectedPosition 1, item 1 is saturation 1 and alpha 1.0,
        // and item 4 is saturation 0 and alpha 0.5.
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
                // The position comes from the latest bind; a full refresh after a selection change
                // keeps it current.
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
        // A full refresh is needed because both the old and the new selected item must redraw.
        notifyDataSetChanged();
    }
}
