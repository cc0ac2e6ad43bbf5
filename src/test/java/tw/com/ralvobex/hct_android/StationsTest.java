/*
 * Tests the ServiceUnits map screen and the screens it opens. The data is loaded through
 * Host.loadData and the device is placed by a last known GPS location. setUp opens the map from
 * the menu. Helpers then build each child activity from the intent the map started, drive it, and
 * hand its result back to the map with receiveResult, so the map's camera or next screen can be
 * checked. The list tests walk from cities to stations. The search tests pick city and area
 * spinners, wait for the road list, then search. Every camera check expects zoom 12.
 */
package tw.com.ralvobex.hct_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The stations map, station info, the station list and the station search. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
	private ServiceUnits map;
	private ViewGroup mapView;

	@Before
	public void setUp() throws Exception {
		Host.loadData();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.03);
		here.setLongitude(121.56);
		Context app = RuntimeEnvironment.getApplication();
		// The shadow LocationManager returns this fix for GPS, which is why the map starts centred
		// on (25.03, 121.56).
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The LogoActivity launch is discarded so that the next started activity is the map.
		shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.button_AllStronghold).performClick();
		map = Robolectric.buildActivity(ServiceUnits.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The support library wraps the map's own view in a frame.
		mapView = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
	}

	private CameraPosition camera() {
		// getMap is read again on each call, so the returned position includes any camera move
		// made since the last call.
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		return googleMap.getCameraPosition();
	}

	private void assertCameraAt(double latitude, double longitude) {
		assertEquals(latitude, camera().target.latitude, 1e-9);
		assertEquals(longitude, camera().target.longitude, 1e-9);
		assertEquals(12f, camera().zoom, 0f);
	}

	private static View find(ViewGroup root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The search matches views whose text or content description contains the string, ignoring
		// case. found.get(0) throws when nothing matches, which fails the test.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	private static ListActivity list(Intent intent) {
		ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		// Idling runs whatever the new list posted to the main looper before the test reads its
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void pick(ListActivity list, int position) {
		ListView view = list.findViewById(R.id.listView);
		// performItemClick needs a row view, so one is made from the adapter for that position,
		// and the position is also passed as the row id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Returns what the map's button opened, after the map got its result. */
	private Intent finishInto(Activity child, IntentForResult request) {
		// The child must already have called finish; until then its result code and intent are not
		// final.
		assertTrue(child.isFinishing());
		shadowOf(map).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void mapShowsStationsAndItsCameraIsOnTheDevice() {
		assertEquals(4, mapView.getChildCount());
		assertCameraAt(25.03, 121.56);
		map.findViewById(R.id.button_Map_Back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void infoWindowOpensStationInfo() {
		// Clicking the marker with this title opens its info window. The window's snippet, phone
		// followed directly by address, is then found, and its parent layout is clicked to open
		// SiteInfo.
		find(mapView, "大安營業所").performClick();
		View window = (View) find(mapView, "02-27000001台北市大安區復興南路一段200號").getParent();
		window.performClick();
		SiteInfo info = Robolectric.buildActivity(SiteInfo.class, shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals("大安營業所", ((TextView) info.findViewById(R.id.name)).getText().toString());
		assertEquals("地址：台北市大安區復興南路一段200號", ((TextView) info.findViewById(R.id.addr)).getText().toString());
		assertEquals("電話：02-27000001", ((TextView) info.findViewById(R.id.tel)).getText().toString());
		assertEquals("傳真：02-27000002", ((TextView) info.findViewById(R.id.fax)).getText().toString());
		assertEquals("08:00-21:00", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
	}

	@Test
	public void listPicksAStationAndBackReturnsToCities() {
		map.findViewById(R.id.button_list).performClick();
		IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		ListActivity list = list(request.intent);
		ListView view = list.findViewById(R.id.listView);
		// The two rows at first are the cities. Picking the first city replaces them with its
		// three stations.
		assertEquals(2, view.getAdapter().getCount());
		pick(list, 0);
		assertEquals(3, view.getAdapter().getCount());
		// onKeyDown returns false and the list stays open, because back at the station level
		// returns to the cities instead of finishing.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(list.isFinishing());
		assertEquals("台北市", view.getAdapter().getItem(0));
		// Picking the second city and then its first station returns that station's coordinate,
		// and the map moves its camera there.
		pick(list, 1);
		pick(list, 0);
		finishInto(list, request);
		assertCameraAt(24.796, 120.997);
	}

	@Test
	public void stationWithoutCoordinateShowsNoDataDialog() {
		map.findViewById(R.id.button_list).performClick();
		ListActivity list = list(shadowOf(map).getNextStartedActivityForResult().intent);
		// The second station of the second city has no coordinate. The list therefore stays on
		// that city's two stations and shows the no-data dialog instead of returning.
		pick(list, 1);
		pick(list, 1);
		assertFalse(list.isFinishing());
		assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(list.getString(R.string.no_Data_List), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	private LocaltionSearch search(IntentForResult request, int city, int area) throws Exception {
		LocaltionSearch search = Robolectric.buildActivity(LocaltionSearch.class, request.intent).setup().get();
		Spinner cities = search.findViewById(R.id.spinner_city), areas = search.findViewById(R.id.spinner_area);
		Spinner roads = search.findViewById(R.id.spinner_road);
		// Four entries means one more than the three address cities; that extra entry is the
		// single one left when Address is null.
		assertEquals(4, cities.getAdapter().getCount());
		cities.setSelection(city);
		// Idling lets the city listener fill the area spinner before an area is selected.
		shadowOf(Looper.getMainLooper()).idle();
		areas.setSelection(area);
		// Roads are requested from the server for the chosen area, so the adapter stays null until
		// that request returns.
		Host.until(() -> roads.getAdapter() != null);
		return search;
	}

	@Test
	public void searchOpensBeforeTheAddressesLoad() {
		// Address is static and shared by every test in the JVM, so the finally block puts it back
		// for the later tests.
		org.json.JSONArray loaded = MenuActivity.Address;
		MenuActivity.Address = null;
		try {
			map.findViewById(R.id.button_search).performClick();
			LocaltionSearch search = Robolectric.buildActivity(LocaltionSearch.class, shadowOf(map).getNextStartedActivity()).setup().get();
			assertEquals(1, ((Spinner) search.findViewById(R.id.spinner_city)).getAdapter().getCount());
		} finally {
			MenuActivity.Address = loaded;
		}
	}

	@Test
	public void searchForgetsTheRoadsOfAnotherCityOrAFailedRoadList() throws Exception {
		map.findViewById(R.id.button_search).performClick();
		LocaltionSearch search = search(shadowOf(map).getNextStartedActivityForResult(), 1, 2);
		Spinner roads = search.findViewById(R.id.spinner_road);
		roads.setSelection(2);
		((EditText) search.findViewById(R.id.house_number)).setText("50");
		((Spinner) search.findViewById(R.id.spinner_city)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		View button = search.findViewById(R.id.search);
		// Changing the city drops the road adapter and disables search, so a road from the
		// previous city cannot be sent.
		assertEquals(null, roads.getAdapter());
		assertFalse(button.isEnabled());
		// An area that the server doesn't know gives an empty road list.
		search.getAPI("新竹市", "南區");
		// Search is enabled again once the road request completes, even with an empty list.
		// Pressing it then leaves the screen open.
		Host.until(button::isEnabled);
		button.performClick();
		assertFalse(search.isFinishing());
	}

	@Test
	public void searchByRoadListsItsStationAndMovesTheCamera() throws Exception {
		map.findViewById(R.id.button_search).performClick();
		IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		LocaltionSearch search = search(request, 1, 2);
		Spinner roads = search.findViewById(R.id.spinner_road);
		// City 1, area 2 gives three road entries. Road 2 with house number 50 leads to exactly
		// one station.
		assertEquals(3, roads.getAdapter().getCount());
		roads.setSelection(2);
		((EditText) search.findViewById(R.id.house_number)).setText("50");
		search.findViewById(R.id.search).performClick();
		Host.until(search::isFinishing);

		// The map answers the search result by opening a ListActivity that holds the matching
		// stations.
		Intent listed = finishInto(search, request);
		ListActivity list = list(listed);
		ListView view = list.findViewById(R.id.listView);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("忠孝服務站", view.getAdapter().getItem(0));
		pick(list, 0);
		// This list was started by the map, so its result is handed back with the list's own
		// intent rather than the search request's.
		shadowOf(map).receiveResult(listed, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertCameraAt(25.0415, 121.551);
	}

	@Test
	public void searchWithoutRoadListsTheWholeArea() throws Exception {
		map.findViewById(R.id.button_search).performClick();
		IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		LocaltionSearch search = search(request, 1, 2);
		// With no road chosen, the search covers the whole area and the resulting list has two
		// stations.
		search.findViewById(R.id.search).performClick();
		Host.until(search::isFinishing);
		ListView view = list(finishInto(search, request)).findViewById(R.id.listView);
		assertEquals(2, view.getAdapter().getCount());
	}
}
