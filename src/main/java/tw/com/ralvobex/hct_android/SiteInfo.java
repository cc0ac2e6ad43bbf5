/*
 * Shows the details of one station, chosen by the site name in the "NAME" extra. setup reads that
 * name, so it must run before getInfo. getInfo scans every "Stn" array in MenuActivity.Stronghold.
 * For each station whose site_name equals the name, it appends the address, phone and fax to the
 * labels' existing text and replaces the opening-time text.
 */
package tw.com.ralvobex.hct_android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteInfo extends Activity {

	private TextView name, addr, tel, fax, info;
	private String siteName;
	private ImageButton back;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siteinfo);
		setup();
		getInfo();
	}

	private void setup() {
		bundle = getIntent().getExtras();
		name = (TextView) findViewById(R.id.name);
		addr = (TextView) findViewById(R.id.addr);
		tel = (TextView) findViewById(R.id.tel);
		fax = (TextView) findViewById(R.id.fax);
		info = (TextView) findViewById(R.id.info_text);
		back = (ImageButton) findViewById(R.id.button_info_Back);
		// If "NAME" is missing, siteName is null, equals never matches, and only the name view
		// gets set.
		siteName = bundle.getString("NAME");
		name.setText(siteName);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getInfo() {
		// The try sits inside the outer loop, so a JSONException skips only the rest of that
		// Stronghold entry. get throws for a missing key, unlike opt.
		for (int i = 0; i < MenuActivity.Stronghold.length(); i++)
			try {
				JSONArray stations = new JSONObject(
						MenuActivity.Stronghold.get(i).toString())
						.getJSONArray("Stn");
				for (int j = 0; j < stations.length(); j++) {
					if (new JSONObject(stations.get(j).toString()).get(
							"site_name").toString().equals(siteName)) {
						// Appends to the text the layout already gave each view. If two stations
						// share the name, both sets of values are appended one after the other.
						addr.setText(addr.getText()
								+ new JSONObject(stations.get(j).toString())
										.get("site_coordinate").toString());
						tel.setText(tel.getText()
								+ new JSONObject(stations.get(j).toString())
										.get("site_tel").toString());
						fax.setText(fax.getText()
								+ new JSONObject(stations.get(j).toString())
										.get("site_fax").toString());
						// Opening time replaces the text instead of appending, so the last
						// matching station wins.
						info.setText(new JSONObject(stations.get(j).toString())
								.get("site_opentime").toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
