/*
 * Adds multi-selection to the gallery grid: rows are bound as in the plain grid, a check mark
 * shows on selected items, and an action mode menu offers share and discard. Selection state lives
 * in BaseSelectionAdapter, which receives savedInstanceState. Because getItemId returns the row
 * position, item IDs and positions are the same number, which is why bindView checks the cursor
 * position against the checked IDs. Share hands off to the GalleryActionListener callback, and
 * discard unchecks every selected item.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.views.GalleryActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaSelectionAdapter extends BaseSelectionAdapter {
	Context context;
	LayoutInflater inflater;
	Cursor cursor;
	GalleryActionListener callback;
	
	
	
	public MediaSelectionAdapter(GalleryActionListener callback2, Bundle savedInstanceState, Context context, Cursor c, int flags) {
		super(savedInstanceState, context, R.layout.grid_item2, c, flags);
		this.context = context;
		this.callback = callback2;
		this.cursor = c;
		inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		
	}
	
	/**
	 * Works on a sorted copy of the checked IDs, unchecking them from highest to lowest, then
	 * calls clearChecked to reset what remains.
	 */
	private void clearSelection() {
		List<Long> selection = new ArrayList<>(getCheckedIds());
		Collections.sort(selection, Collections.reverseOrder());
		for  (Long value : selection) {
			
			setItemIdChecked(value, false);
		}
		clearChecked();
	}
	
	/**
	 * Delegates entirely to the callback given in the constructor.
	 */
	public void shareSelected() {
		callback.onShareSelected();
		
	}

	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String mediaType;
		this.cursor = cursor;
		MediaSelectionViewHolder viewHolder = (MediaSelectionViewHolder) view.getTag();
		com.bumptech.glide.Glide.with(this.context).load(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))
		.placeholder(R.color.background_dark)
		.centerCrop()
		.into(viewHolder.thumbnail);
		
		
		mediaType = MediaTypeUtils.getMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		viewHolder.videoIcon.setVisibility(View.INVISIBLE);
		if(mediaType != null)
		{
			if(mediaType.contains("image"))
				viewHolder.videoIcon.setVisibility(View.INVISIBLE);
			if(mediaType.contains("video"))
				viewHolder.videoIcon.setVisibility(View.VISIBLE);
		}
		
		
		// Position doubles as the item ID, so a selection made on row 5 is found under ID 5.
		if (isIdChecked(cursor.getPosition())) {
			viewHolder.checkMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkMark.setVisibility(View.INVISIBLE);
		}
		
		
		
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Returns the row position instead of the cursor's own ID, so selection is tracked by position
	 * in the cursor.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		MediaSelectionViewHolder viewHolder = new MediaSelectionViewHolder();
		
		viewHolder.root = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		viewHolder.thumbnail = (ImageView) viewHolder.root.findViewById(R.id.imageView);
		viewHolder.checkMark = (RelativeLayout) viewHolder.root.findViewById(R.id.check_image);
		viewHolder.videoIcon = (ImageView) viewHolder.root.findViewById(R.id.video_identifier);
		view.setTag(viewHolder);
		return viewHolder.root;
	}

	/**
	 * Returns true for share and discard to mark the click as handled; any other item falls
	 * through to false.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.menu_share) {
			shareSelected();
			return true;
		}
		else if(item.getItemId() == R.id.menu_discard)
		{
			clearSelection();
			return  true;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.my_action_mode, menu);
		return true;
	}

	/**
	 * Returning false tells the framework that the menu was not changed.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
	
	 
	static class MediaSelectionViewHolder {

		ImageView thumbnail;
		RelativeLayout checkMark;
		RelativeLayout root;
		ImageView videoIcon;
	}
	
	
}
