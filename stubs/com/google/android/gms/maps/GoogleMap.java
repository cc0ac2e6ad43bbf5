/*
 * Stand-in for Google Maps' GoogleMap (a renderer and a service, not rebuilt): each marker is a
 * plain tappable view; a tap shows its info window from the InfoWindowAdapter, and a tap on that
 * calls the OnInfoWindowClickListener. The camera keeps its target and zoom; no map is drawn.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ViewGroup layout;
	private InfoWindowAdapter adapter;
	private OnInfoWindowClickListener listener;
	private CameraPosition camera;
	private View infoWindow;

	GoogleMap(ViewGroup layout) {
		this.layout = layout;
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.listener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		ImageView view = new ImageView(layout.getContext());
		view.setImageResource(options.getIcon().resourceId);
		view.setContentDescription(marker.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		layout.addView(view);
		return marker;
	}

	private void showInfoWindow(final Marker marker) {
		layout.removeView(infoWindow);
		infoWindow = adapter.getInfoWindow(marker);
		if (infoWindow == null)
			infoWindow = adapter.getInfoContents(marker);
		infoWindow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onInfoWindowClick(marker);
			}
		});
		layout.addView(infoWindow);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}
}
