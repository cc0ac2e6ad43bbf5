/*
 * Stand-in for Google Maps' BitmapDescriptor (a renderer, not rebuilt): a marker's image resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
