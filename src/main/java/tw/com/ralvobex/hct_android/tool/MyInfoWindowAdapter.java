/*
 * Builds the content of a map marker's info window. getInfoWindow returns null, so the map keeps
 * its default frame and then asks getInfoContents, which stacks the marker's title above its
 * snippet in a vertical LinearLayout.
 */
package tw.com.ralvobex.hct_android.tool;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's info window: the default frame, with the marker's title and snippet as its contents.
 */
public class MyInfoWindowAdapter implements InfoWindowAdapter {
	private Activity activity;

	public MyInfoWindowAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is built on every call, using the stored activity as context, and nothing is
		// cached.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);
		title.setText(marker.getTitle());
		TextView snippet = new TextView(activity);
		snippet.setText(marker.getSnippet());
		layout.addView(title);
		layout.addView(snippet);
		return layout;
	}
}
