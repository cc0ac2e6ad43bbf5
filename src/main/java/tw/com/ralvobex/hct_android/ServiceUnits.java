/*
 * Shows a map with one pin per station read from MenuActivity.Stronghold, where each entry holds
 * an "Stn" array of station objects. onCreate wires the buttons, initializes the map, adds the
 * markers, and then centres the camera on the device location if one is known. Tapping a marker's
 * info window opens SiteInfo for that site name. The search button opens LocaltionSearch, and its
 * returned list is passed on to ListActivity; a ListActivity result moves the camera to the chosen
 * point. The intent and bundle fields are shared and reassigned by each handler that launches
 * another screen.
 */
package tw.com.ralvobex.hct_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ralvobex.hct_android.tool.LayoutChange;
import tw.com.ralvobex.hct_android.tool.MyInfoWindowAdapter;
import tw.com.ralvobex.hct_android.tool.MyLocationManager;

public class ServiceUnits extends FragmentActivity {

	private ImageButton button_back;
	private Button button_search, button_list;

	private GoogleMap map;

	private Intent intent;
	private Bundle bundle;
	private MyLocationManager manager;
	private MyInfoWindowAdapter myInfo;
	private LayoutChange layoutChange;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int SEARCH = 0, LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);
		// Order matters: setup creates myInfo before setupMap installs it as the adapter, and
		// setupMarker and getMyLocation both need the map that setupMap assigns.
		setup();
		setupMap();
		setupMarker();
		getMyLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide-right animation, and the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Forwards the "List" string list from the search screen to ListActivity. If data is null,
		// getExtras throws, and the empty catch ignores it, so nothing opens.
		case SEARCH:
			try {
				bundle = new Bundle();
				bundle.putStringArrayList("List", data.getExtras()
						.getStringArrayList("List"));
				// Reuses the intent field that the search button last assigned; setClass only
				// replaces its target.
				intent.setClass(ServiceUnits.this, ListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, LIST);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} catch (Exception e) {

			}
			break;
		case LIST:
			try {
				// Bundle.getDouble returns 0.0 for a missing key, so a result without coordinates
				// moves the camera to latitude 0, longitude 0.
				updateCameraPosition(
						new LatLng(data.getExtras().getDouble("Latitude"), data
								.getExtras().getDouble("Longitude")), 12);
			} catch (Exception e) {

			}
			break;
		}
	}

	private void setup() {
		layoutChange = new LayoutChange();
		layoutChange.setActivity(ServiceUnits.this);
		intent = new Intent();
		button_back = (ImageButton) findViewById(R.id.button_Map_Back);
		button_search = (Button) findViewById(R.id.button_search);
		button_list = (Button) findViewById(R.id.button_list);

		button_back.setOnClickListener(button_Click);
		button_search.setOnClickListener(button_Click);
		button_list.setOnClickListener(button_Click);
		myInfo = new MyInfoWindowAdapter(this);
	}

	// Set up Google Map
	private void setupMap() {
		// The null guard configures the map only once, even if setupMap is called again.
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.setMyLocationEnabled(true);
			map.setInfoWindowAdapter(myInfo);
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					intent = new Intent();
					intent.setClass(ServiceUnits.this, SiteInfo.class);
					bundle = new Bundle();
					// Passes the part of the title after its last ':'. For "A:Taipei" that is
					// "Taipei". With no ':', lastIndexOf gives -1, so substring(0) keeps the whole
					// title, which is the plain site_name set in setupMarker.
					bundle.putString("NAME",
							marker.getTitle()
									.toString()
									.substring(
											marker.getTitle().lastIndexOf(':') + 1));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		}
	}

	// Set up All Markers on Map
	private void setupMarker() {

		try {
			// Each Stronghold entry is converted to a string and parsed again to read its "Stn"
			// array.
			for (int i = 0; i < MenuActivity.Stronghold.length(); i++) {
				JSONArray stations = new JSONObject(
						MenuActivity.Stronghold.get(i).toString())
						.getJSONArray("Stn");
				for (int j = 0; j < stations.length(); j++) {
					// The "latitude" field holds both coordinates as "lat,long", split at the last
					// comma: "25.03,121.56" gives 25.03 and 121.56. If the field is missing, opt
					// returns null and toString throws, which reaches the general catch below.
					String local = new JSONObject(stations.get(j).toString())
							.opt("latitude").toString();
					// A station with an empty coordinate string gets no marker.
					if (!local.isEmpty()) {
						Double Latitude = Double.valueOf(local.substring(
								0, local.lastIndexOf(',')));
						Double Longitude = Double.valueOf(local
								.substring(local.lastIndexOf(',') + 1));
						MarkerOptions _options = new MarkerOptions();
						_options.position(new LatLng(Latitude, Longitude));
						_options.infoWindowAnchor(2.11f, 0);
						_options.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.hct_pin));
						// The title is the site_name; onInfoWindowClick passes it on, and SiteInfo
						// matches it.
						_options.title(new JSONObject(stations.get(j)
								.toString()).opt("site_name").toString());
						_options.snippet(new JSONObject(stations.get(j)
								.toString()).opt("site_tel").toString()
								+ ""
								+ new JSONObject(stations.get(j).toString())
										.opt("site_coordinate").toString());
						map.addMarker(_options);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					ServiceUnits.this);
			MyAlertDialog.setCancelable(false);
			MyAlertDialog.setTitle(getString(R.string.Dialog_text));
			MyAlertDialog.setMessage(getString(R.string.no_Data));
			MyAlertDialog.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MenuActivity.getAPI(0);
							finish();
						}
					});
			MyAlertDialog.show();
		}
	}

	// Change the Camera Position
	private void updateCameraPosition(LatLng latLng, Integer zoomFactor) {
		// Animates to the point, unlike getMyLocation, which moves the camera instantly.
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng,
				zoomFactor);

		map.animateCamera(center);
	}

	// Set Camera Position to My Location
	public void getMyLocation() {
		manager = new MyLocationManager(this);
		// The location can be null when no fix is available; the camera then keeps its default
		// position.
		manager.updateLocation();
		Location location = manager.getCurrentLocation();
		if (location != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location
					.getLatitude(), location.getLongitude()), 12));
	}

	// Button control
	private View.OnClickListener button_Click = new View.OnClickListener() {
		public void onClick(View v) {

			// The list button opens ListActivity with no extras, unlike the search path, which
			// supplies a "List" extra.
			switch (v.getId()) {
			case R.id.button_search:
				intent = new Intent();
				intent.setClass(ServiceUnits.this, LocaltionSearch.class);
				startActivityForResult(intent, SEARCH);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.button_Map_Back:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.button_list:
				intent = new Intent();
				intent.setClass(ServiceUnits.this, ListActivity.class);
				startActivityForResult(intent, LIST);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};
}
