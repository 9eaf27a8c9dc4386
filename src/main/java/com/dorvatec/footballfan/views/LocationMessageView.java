/*
 * Shows a location message as a place on an embedded map, with optional name, address and sender
 * labels. startMap creates the MapView and requests the map asynchronously. onMapReady then stores
 * the map and, if a LocationData is set as the MapView's tag, draws it in normal or reply style
 * according to replyView. Until the map arrives the location setters do nothing, and resetMap
 * blanks a map for reuse.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.LocationData;

public abstract class LocationMessageView extends BaseMessageView implements OnMapReadyCallback {
	
	/**
	 * Fields assigned in initViews have no initializers, because initViews runs from the
	 * superclass constructor and any initializer would overwrite those values afterwards.
	 */
	protected MapView mapView;
	protected TextView locationName;
	protected TextView address;
	protected EmojiTextView senderText;
	private ImageView senderImage;
	private int textSize;
	
	private boolean replyView = false;
	
	public LocationMessageView(Context context) {
		this(context, null);
	}
	
	public LocationMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private GoogleMap map;
	
	public void startMap() {
		if(mapView != null) {
			// onCreate is forwarded with no saved state before the async request, which answers
			// through onMapReady.
			mapView.onCreate(null);
			mapView.getMapAsync(this);
		}
	}
	
	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		// This uses the same mapping as the base class, 0/1/2 to 14/18/22 and 14 for anything
		// else, but applies it to the location labels and sender text.
		switch(AppPreferences.getFontSize(context)) {
			case 0:
				textSize = 14;
				break;
			case 1:
				textSize = 18;
				break;
			case 2:
				textSize = 22;
				break;
			default:
				textSize = 14;
		}
		
		mapView = (MapView) findViewById(R.id.map);
		locationName = (TextView) findViewById(R.id.tv_location_name);
		locationName.setTextSize(textSize);
		address = (TextView) findViewById(R.id.tv_address);
		address.setTextSize(textSize);
		
		// Name and address start hidden, and setName and setAddress only change text, so callers
		// must show them.
		locationName.setVisibility(View.GONE);
		address.setVisibility(View.GONE);
		
		senderText = (EmojiTextView) findViewById(R.id.sender_text);
		
		senderImage = (ImageView) findViewById(R.id.usericon);
		if(senderText != null)
			senderText.setTextSize(textSize);
		
		setOrientation(LinearLayout.VERTICAL);
		// Blocking descendant focus keeps the map and labels from taking focus from the row.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		MapsInitializer.initialize(getContext().getApplicationContext());
		map = googleMap;
		// Callers set this tag before the map arrives to have the location drawn here.
		LocationData locationData = (LocationData) mapView.getTag();
		if(locationData != null) {
			if(replyView)
				setReplyMapLocation(locationData);
			else
				setMapLocation(locationData);
		}
	}
	
	public void resetMap() {
		if(map != null) {
			// Clearing removes earlier markers, and MAP_TYPE_NONE blanks the tiles until a
			// location setter restores MAP_TYPE_NORMAL.
			map.clear();
			map.setMapType(GoogleMap.MAP_TYPE_NONE);
		}
	}
	
	public GoogleMap getMap() {
		return map;
	}
	
	public MapView getMapView() {
		return mapView;
	}
	
	public ImageView getSenderImage() {
		return senderImage;
	}
	
	public EmojiTextView getSenderTextView() {
		return senderText;
	}
	
	public void setAddress(String arrAddress) {
		address.setText(arrAddress);
	}
	
	public void setMapLocation(LocationData myMapLocation) {
		// Each call adds a marker without clearing, so repeated calls stack pins unless resetMap
		// runs in between.
		if(map != null) {
			LatLng latlng = myMapLocation.getLatLng();
			UiSettings settings;
			settings = map.getUiSettings();
			settings.setMapToolbarEnabled(false);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
			map.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable
					.pin)));
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	public void setName(String arrPlaceName) {
		locationName.setText(arrPlaceName);
	}
	
	public void setReplyMapLocation(LocationData myMapLocation) {
		if(map != null) {
			LatLng latlng = myMapLocation.getLatLng();
			// Reply style zooms out slightly, to 14.5 instead of 15, and uses the smaller pin
			// drawable.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14.5f));
			map.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable
					.pin_small)));
			UiSettings settings;
			settings = map.getUiSettings();
			settings.setMapToolbarEnabled(false);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	public void setReplyView(boolean replyView) {
		this.replyView = replyView;
	}
	
	public void setSenderText(String arrSenderText) {
		senderText.setText(arrSenderText);
	}
}
