/*
 * Stand-in for Google Maps' MarkerOptions (a renderer, not rebuilt): what a new marker shows.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private BitmapDescriptor icon;
	private String title, snippet;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
