/*
 * Shows a location message on an embedded map. initViews finds the map and sender text children,
 * and initMap then starts the MapView and requests its map asynchronously. onMapReady stores the
 * map and plots the LocationData held in the MapView's tag. The replyView flag picks a large pin
 * at zoom 15 or a small pin at zoom 14.5. The tag and flag must be set before the map is ready,
 * because onMapReady reads them only once.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.xmpp.LocationData;

/**
 * Abstract class that has the common functionality for message views that use the maps
 */
public abstract class MapItemView extends BaseMessageView implements OnMapReadyCallback {
	/**
	 * Null until onMapReady runs, so both location setters draw nothing before then.
	 */
	private GoogleMap map;
	protected MapView mapView;
	protected EmojiTextView senderTextView;
	private boolean replyView = false;
	
	public MapItemView(Context context) {
		this(context, null);
	}

	public MapItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Call this after initViews; before that, mapView is null and nothing starts.
	 */
	public void initMap() {
		if (mapView != null) {
			// initialize maps
			mapView.onCreate((Bundle) null);
			mapView.getMapAsync(this);
		}
	}

	@Override
	protected void initViews(Context context) {
		super.initViews(context);

		mapView = (MapView) findViewById(R.id.reply_map);
		senderTextView = (EmojiTextView) findViewById(R.id.sender_text);

		setOrientation(LinearLayout.VERTICAL);
		// Keeps child views, including the map, from taking focus.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		MapsInitializer.initialize(getContext().getApplicationContext());

		map = googleMap;

		// The location comes from the view tag, so the binding code must set it; with no tag, the
		// map shows no marker.
		LocationData locationData = (LocationData) mapView.getTag();

		if (locationData != null) {
			// True selects the smaller reply pin and wider zoom, as set by setReplyView.
			if ( replyView ) {
				setReplyMapLocation(locationData);		
			} else {
				setMapLocation(locationData);
			}
		}
	}
	
	public GoogleMap getMap() {
		return map;
	}

	public MapView getMapView() {
		return mapView;
	}
	
	public EmojiTextView getSenderTextView() {
		return senderTextView;
	}

	public void setMapLocation(LocationData locationData) {
		if (map != null) {
			LatLng coord = locationData.getLatLng();

			map.getUiSettings().setMapToolbarEnabled(false);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 15f));
			map.addMarker(new MarkerOptions()
    			.position(coord)
    			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));

			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		}
	}

	public void setReplyMapLocation(LocationData locationData) {
		if (map != null) {
			LatLng coord = locationData.getLatLng();

			map.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 14.50f));
			
			map.addMarker(new MarkerOptions()
    			.position(coord)
    			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_small)));

	        map.getUiSettings().setMapToolbarEnabled(false);

			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		}
	}
	
	public void setReplyView(boolean replyView) {
		this.replyView = replyView;
	}

	public void setSenderText(String text) {
		senderTextView.setText(text);
	}
}
