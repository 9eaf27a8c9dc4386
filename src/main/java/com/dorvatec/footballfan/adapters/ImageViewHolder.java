package com.dorvatec.footballfan.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;

/**
 * Holds the single thumbnail ImageView (R.id.iv) that the horizontal image adapters bind into.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;

    public ImageViewHolder(View view) {
        super(view);
        thumbnail=(ImageView)view.findViewById(R.id.iv);
    }
}
