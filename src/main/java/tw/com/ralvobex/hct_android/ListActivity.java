/*
 * Shows a tappable list of sites in one of two modes. In the first, a search-result list is passed
 * in through the "List" extra. In the second, the user drills down from cities to their stations,
 * read from MenuActivity.Stronghold. NOW_TYPE records which level is shown, and getStronghold
 * refills the shared list or, on a final tap, returns coordinates. Tapping a station or a search
 * result reads its "latitude" field, splits it into latitude and longitude and returns them with
 * RESULT_OK before finishing.
 */
package tw.com.ralvobex.hct_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ralvobex.hct_android.tool.GroupListAdapter;
import tw.com.ralvobex.hct_android.tool.LayoutChange;

public class ListActivity extends Activity {
	private ListView listView;
	private GroupListAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed in place and then signalled through
	 * notifyDataSetChanged.
	 */
	private List<String> list = new ArrayList<String>();
	private LayoutChange layoutChange;
	private ImageButton button_back;
	/**
	 * Type codes passed to getStronghold. STR is used for taps made while stations are shown.
	 */
	private static final int STR = 99;
	private static final int CITY = 0;
	private static final int SPOT = 1;
	private static final int SEARCH = 2;
	private int NOW_TYPE = CITY;
	/**
	 * Stations of the city last opened in SPOT mode. STR taps index into this array.
	 */
	private JSONArray Stronghold;
	private Bundle bundle;

	/*
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setup();
	}

	/*
	 * 按壓back按鈕或任何按鈕
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In station mode, back returns to the city list and returns false without calling
			// super, so the default back handling does not close the activity.
			if (NOW_TYPE == CITY || NOW_TYPE == SEARCH) { // 城市or搜尋
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				getStronghold(CITY, 0);
				layoutChange.setAnimationTime(500);
				layoutChange.animation(listView, layoutChange.FADE_IN); // 轉場動畫
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Setup
	 */
	private void setup() {
		layoutChange = new LayoutChange();
		layoutChange.setActivity(this);
		listView = (ListView) findViewById(R.id.listView);
		button_back = (ImageButton) findViewById(R.id.button_List_back);

		/*
		 * button listener
		 */
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the back key, this button in SEARCH mode switches to the city list
				// instead of closing the screen.
				if (NOW_TYPE == CITY) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					getStronghold(CITY, 0);
					layoutChange.setAnimationTime(500);
					layoutChange.animation(listView, layoutChange.FADE_IN); // 轉場動畫
				}
			}
		});

		adapter = new GroupListAdapter(this, list);
		listView.setAdapter(adapter);
		// With no extras, no "List" key or a malformed entry, an exception sends control to the
		// catch block, which shows the city list instead.
		try {
			bundle = getIntent().getExtras();
			list.clear();
			NOW_TYPE = SEARCH;
			for (String s : bundle.getStringArrayList("List")) {
				list.add(new JSONObject(s).get("site_name").toString());
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			getStronghold(CITY, 0);
		}

		listView.setDivider(null); // 把item之間的線去掉
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (NOW_TYPE == CITY) {
					getStronghold(SPOT, position);
				} else if (NOW_TYPE == SEARCH) {
					getStronghold(SEARCH, position);
				} else
					getStronghold(STR, position);
			}
		});
	}

	private void getStronghold(int Type, int position) {
		// Only CITY and SPOT rebuild the list. SEARCH and STR either finish or show the error
		// dialog, so they leave it untouched.
		if (Type == CITY || Type == SPOT)
			list.clear();
		switch (Type) {
		case CITY:// City
			for (int i = 0; i < MenuActivity.Stronghold.length(); i++) {
				try {
					list.add(new JSONObject(MenuActivity.Stronghold.get(i).toString()).get("City").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// NOW_TYPE is set inside the loop, so an empty city array leaves the previous mode
				// in place.
				NOW_TYPE = CITY;
			}
			adapter.notifyDataSetChanged();
			break;

		case SPOT:// Stronghold
			try {
				// The tapped city's "Stn" array becomes the station list, and it is kept for later
				// STR taps.
				JSONArray stations = new JSONObject(MenuActivity.Stronghold.get(position).toString()).getJSONArray("Stn");
				Stronghold = stations;
				for (int j = 0; j < stations.length(); j++) {
					list.add(new JSONObject(stations.get(j).toString()).get("site_name").toString());
				}
				NOW_TYPE = SPOT;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			layoutChange.setAnimationTime(500);
			layoutChange.animation(listView, layoutChange.FADE_IN); // 轉場動畫
			adapter.notifyDataSetChanged();
			break;
		case SEARCH:// search
			try {
				// The field holds "lat,lng". For example, "12.5,34.25" is split at the last comma
				// into Latitude 12.5 and Longitude 34.25.
				String local = new JSONObject(bundle.getStringArrayList("List").get(position)).get("latitude").toString();

				if (!(local == null || local.isEmpty())) {
					Double Latitude = Double.valueOf(local.substring(0, local.lastIndexOf(',')));
					Double Longitude = Double.valueOf(local.substring(local.lastIndexOf(',') + 1));

					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putDouble("Latitude", Latitude);
					b.putDouble("Longitude", Longitude);
					i.putExtras(b);
					setResult(RESULT_OK, i);
					// Finishing hands the coordinates back to the activity that started this one
					// for a result.
					finish();
				} else {
					// An empty coordinate string shows the error dialog and breaks out early,
					// skipping the adapter refresh.
					showError();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			break;
		case STR:// Stronghold
			try {
				String local = new JSONObject(Stronghold.get(position).toString()).get("latitude").toString();

				if (!(local == null || local.isEmpty())) {
					Double Latitude = Double.valueOf(local.substring(0, local.lastIndexOf(',')));
					Double Longitude = Double.valueOf(local.substring(local.lastIndexOf(',') + 1));

					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putDouble("Latitude", Latitude);
					b.putDouble("Longitude", Longitude);
					i.putExtras(b);
					setResult(RESULT_OK, i);
					finish();
				} else {
					showError();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private void showError() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the OK button is the only way to close it, and that
		// button calls MenuActivity.getAPI(0).
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.setTitle(getString(R.string.Dialog_text));
		MyAlertDialog.setMessage(getString(R.string.no_Data_List));
		MyAlertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MenuActivity.getAPI(0);
			}
		});
		MyAlertDialog.show();
	}
}
