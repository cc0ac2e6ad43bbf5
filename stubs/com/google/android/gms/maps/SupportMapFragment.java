/*
 * Stand-in for Google Maps' SupportMapFragment (a renderer and a service, not rebuilt): a plain
 * view that lists the markers of its GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		map = new GoogleMap(layout);
		return layout;
	}

	public GoogleMap getMap() {
		return map;
	}
}
