/*
 * Fills a media gallery grid from a cursor of MediaStore rows, loading each file's thumbnail with
 * Glide and marking videos with an icon. newView inflates grid_item2 and caches its child views in
 * a holder tag. bindView reuses those views, guesses the MIME type from the file path and always
 * hides the selection check mark.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.utils.MediaTypeUtils;

public class MediaGridAdapter extends ResourceCursorAdapter{

	Context context;
	LayoutInflater inflater;
	Cursor cursor;

	public MediaGridAdapter(Context context, Cursor c, int flags) {
		super(context, R.layout.grid_item2, c, flags);
		this.context = context;
		inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String mediaType;
		this.cursor = cursor;
		MediaGridViewHolder viewHolder = (MediaGridViewHolder) view.getTag();
		// The DATA column holds the file path, and getColumnIndexOrThrow throws if the cursor
		// lacks it. centerCrop fills the cell, and the dark placeholder shows until loading
		// finishes.
		com.bumptech.glide.Glide.with(this.context).load(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))
		.placeholder(R.color.background_dark)
		.centerCrop()
		.into(viewHolder.thumbnail);


		// The MIME type is guessed from the file path. The video icon is hidden unless the
		// type is a video.
		mediaType = MediaTypeUtils.getMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		// Reset first so a recycled cell never keeps an old video icon; "video/mp4" makes it
		// visible, while a null or image type leaves it hidden.
		viewHolder.videoIcon.setVisibility(View.INVISIBLE);
		if(mediaType != null)
		{
			if(mediaType.contains("image"))
				viewHolder.videoIcon.setVisibility(View.INVISIBLE);
			if(mediaType.contains("video"))
				viewHolder.videoIcon.setVisibility(View.VISIBLE);
		}


		viewHolder.checkMark.setVisibility(View.INVISIBLE);



	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is stored as the tag of the inflated view, and root is what is returned to
		// the grid.
		View view = super.newView(context, cursor, parent);
		MediaGridViewHolder viewHolder = new MediaGridViewHolder();

		viewHolder.root = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		viewHolder.thumbnail = (ImageView) viewHolder.root.findViewById(R.id.imageView);
		viewHolder.checkMark = (RelativeLayout) viewHolder.root.findViewById(R.id.check_image);
		viewHolder.videoIcon = (ImageView) viewHolder.root.findViewById(R.id.video_identifier);
		view.setTag(viewHolder);
		return viewHolder.root;
	}

	static class MediaGridViewHolder {

		ImageView thumbnail;
		RelativeLayout checkMark;
		RelativeLayout root;
		ImageView videoIcon;
	}


}
