/*
 * Stand-in for Google Maps' CameraUpdate (a renderer, not rebuilt): the target and zoom to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
