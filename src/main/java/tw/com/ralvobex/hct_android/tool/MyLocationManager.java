/*
 * Wraps the system LocationManager. updateLocation reads the last known GPS fix, falls back to the
 * network provider's fix when GPS has none, and stores the result for getCurrentLocation.
 */
package tw.com.ralvobex.hct_android.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location, from GPS, else from the network.
 */
public class MyLocationManager {
	private LocationManager locationManager;
	private Location currentLocation;

	public MyLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void updateLocation() {
		currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (currentLocation == null)
			currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns null until updateLocation has been called, and also when neither provider has a fix.
	 */
	public Location getCurrentLocation() {
		return currentLocation;
	}
}
