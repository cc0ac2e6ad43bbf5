/*
 * Lets the user narrow an address down through three cascading spinners (city, then area, then
 * road) plus an optional house number, then queries the station info service and hands the
 * matching stations back to the calling activity. The city list is read from the static
 * MenuActivity.Address array, and picking a city stores that city's "Area" array in areaJSON
 * before the area spinner is rebuilt from it. Picking an area sends a pType 1 request whose
 * response fills the road spinner and enables searching. The search button sends a pType 3 request
 * and, on a parsable reply, finishes with RESULT_OK and the station list.
 */
package tw.com.ralvobex.hct_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ralvobex.hct_android.tool.HttpHelper;
import tw.com.ralvobex.hct_android.tool.LayoutChange;

public class LocaltionSearch extends Activity {
	/**
	 * Both requests go to this one endpoint; only the pType parameter and the extra fields decide
	 * which query the service runs.
	 */
	private static String getAPI_Url = "https://www.logistics.example/Mobile/Station/StnInfo.ashx";

	private Spinner city, area, road;
	private EditText house_number;
	private Button search;
	private LayoutChange layoutChange;
	
    private ImageButton imageButton;
	private HttpHelper _httpHelper;
	/**
	 * Holds the "Area" array of the last city picked. The city listener sets it before it calls
	 * fillData(AREA), which reads it; it is null until a city has been chosen.
	 */
	private JSONArray areaJSON;
	
    private ColorMatrix colorMatrix;
    /**
     * Built once in setup and reused to dim the search button again each time the road list is
     * cleared; getAPI clears it when roads arrive.
     */
    ColorMatrixColorFilter colorMatrixFilter;
    
    /**
     * Selectors passed to fillData to choose which spinner to build.
     */
    private final int CITY=0, AREA=1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localtion);
        setup();
    }
    
    private void setup(){
    	layoutChange = new LayoutChange();
		layoutChange.setActivity(this);
		
		city = (Spinner) findViewById(R.id.spinner_city);
		area = (Spinner) findViewById(R.id.spinner_area);
		road = (Spinner) findViewById(R.id.spinner_road);
		
		imageButton = (ImageButton) findViewById(R.id.imageButton);
	    imageButton.setOnClickListener( new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				// No result is set here, so the caller receives RESULT_CANCELED.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		house_number = (EditText) findViewById(R.id.house_number);
		search = (Button) findViewById(R.id.search);
		
		// Grey out the search button until a road list has been loaded
    	colorMatrix = new ColorMatrix();
    	colorMatrix.setSaturation(0.3f);
    	colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
    	search.getBackground().setColorFilter(colorMatrixFilter);
    	
    	// Only the city spinner starts usable. Area is enabled once the city list is built, and
    	// road and search only after a road response.
    	area.setEnabled(false);
    	road.setEnabled(false);
    	search.setEnabled(false);
    	
    	fillData(CITY);
    	
		search.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A full-address search needs a real road (not the placeholder) and a non-empty
				// house number. Otherwise it falls back to city plus area with empty street and
				// address, for example when the road list is empty after a failed parse and
				// getSelectedItem returns null.
				if(road.getSelectedItem() != null && !road.getSelectedItem().equals(getString(R.string.road)) && !house_number.getText().toString().equals("")){
					getAPItoSearch(city.getSelectedItem().toString(), area.getSelectedItem().toString(), road.getSelectedItem().toString(), house_number.getText().toString());
				}else{
					getAPItoSearch(city.getSelectedItem().toString(), area.getSelectedItem().toString(), "", "");
				}
			}
		});
    }
    
    /**
     * Builds the adapter and selection listener for one level. Every list starts with a
     * placeholder string, so spinner position n maps to JSON index n-1.
     */
    private void fillData(int c){
    	switch(c){
    		case CITY:
    			try{
    				final List<String> list = new ArrayList<String>();
    				list.add(getString(R.string.city));
    				// Reads MenuActivity.Address, which is loaded asynchronously; while it is still
    				// null only the placeholder is listed.
    				for(int i=0; MenuActivity.Address != null && i<MenuActivity.Address.length(); i++){
    					// Each entry is re-parsed from its JSON text, and its "City" field becomes
    					// the label, in response order.
    					list.add(new JSONObject(MenuActivity.Address.get(i).toString()).get("City").toString());
    				}
    			
    				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner, list);
    				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				adapter.notifyDataSetChanged();
    				city.setAdapter(adapter);
    				city.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
    					@Override
    					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    						// Choosing the placeholder does nothing, so the previous area list
    						// stays until a real city is picked.
    						if(!list.get(position).equals(getString(R.string.city))){
    							try {
									// position 0 is the placeholder entry
									areaJSON = new JSONObject(MenuActivity.Address.get(position-1).toString()).getJSONArray("Area");
								} catch (JSONException e) {
									e.printStackTrace();
								}
    							fillData(AREA);
    						}
    					}
    					@Override
    					public void onNothingSelected(AdapterView<?> arg0) {}
    				});
    			}catch(JSONException e){

    			}finally{
    				// Runs in finally, so the area spinner is enabled even when Address is still
    				// null or parsing stops early.
    				area.setEnabled(true);
    			}
    			break;
    		case AREA:
    			try{
    				final List<String> list = new ArrayList<String>();
    				list.add(getString(R.string.area));
    				for(int i=0; i<areaJSON.length(); i++){
    					// Each entry's "Area" field becomes a label, so list position matches
    					// areaJSON index plus one.
    					list.add(new JSONObject(areaJSON.get(i).toString()).get("Area").toString());
    				}
    			
    				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner, list);
    				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				area.setAdapter(adapter);
    				area.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
    					@Override
    					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    						// Any area choice, and a new city's placeholder, drops the old roads
    						// until this area's roads arrive.
    						road.setAdapter(null);
    						road.setEnabled(false);
    						search.setEnabled(false);
    						search.getBackground().setColorFilter(colorMatrixFilter);
    						if(!list.get(position).equals(getString(R.string.area))){
    							// The chosen area name is sent as pZip together with the selected
    							// city.
    							getAPI(city.getSelectedItem().toString(), list.get(position).toString());
    						}
    					}
    					@Override
    					public void onNothingSelected(AdapterView<?> arg0) {}
    				});
    			}catch(JSONException e){

    			}
    			break;
    	}
    }
    
    /**
     * Sends a pType 3 query. On success it reads the "Stn" array of the first "City" entry,
     * returns each station's JSON text under "List" and closes. The failure callback does nothing,
     * so the screen stays open.
     */
    public void getAPItoSearch(final String City, final String Zip, final String Street, final String Addr){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pType", "3"));
		params.add(new BasicNameValuePair("pCity", City));
		params.add(new BasicNameValuePair("pZip", Zip));
		params.add(new BasicNameValuePair("pStreet", Street));
		params.add(new BasicNameValuePair("pAddr", Addr));
		
		// A new helper is created for every request and replaces the one held in the field.
		_httpHelper = new HttpHelper();
		_httpHelper.setHTTPMethod("NUTF8");
		_httpHelper.setParams(params);
		_httpHelper.setHTTPResponseListener(new HttpHelper.HTTPResponseListener() {
			@Override
			public void getResponseSuccessfully(String response) {
				try {
					JSONArray cities = new JSONObject(response).getJSONArray("City");
					// cities.get(0) throws JSONException on an empty "City" array; that is caught and
					// the screen stays open with no result.
					JSONArray stations = new JSONObject(cities.get(0).toString()).getJSONArray("Stn");
					ArrayList<String> list = new ArrayList<String>();
					for(int i=0; i<stations.length(); i++){
						// Stations are passed on as raw JSON strings; the receiving activity has
						// to parse them.
						list.add(stations.get(i).toString());
					}
					
					Intent i = new Intent();
			        Bundle b = new Bundle();
			        b.putStringArrayList("List", list);
			        i.putExtras(b);
			        
			        // The result must be set before finish for the caller's onActivityResult to
			        // receive it.
			        LocaltionSearch.this.setResult(Activity.RESULT_OK, i);
			        LocaltionSearch.this.finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void getResponseFailed() {}
		});
		try {
			_httpHelper.execute(getAPI_Url);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Requests the roads for one city and area (pType 1). Only the first "City" entry and its
     * first "Area" entry of the reply are read.
     */
    public void getAPI(final String City, final String Zip){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pType", "1"));
		params.add(new BasicNameValuePair("pCity", City));
		params.add(new BasicNameValuePair("pZip", Zip));
		
		_httpHelper = new HttpHelper();
		_httpHelper.setHTTPMethod("NUTF8");
		_httpHelper.setParams(params);
		_httpHelper.setHTTPResponseListener(new HttpHelper.HTTPResponseListener() {
			@Override
			public void getResponseSuccessfully(String response) {
				try {
					List<String> list = new ArrayList<String>();
					// The placeholder comes first so the search click can tell that no real road
					// was picked.
					list.add(getString(R.string.road));
					JSONArray cities = new JSONObject(response).getJSONArray("City");
					JSONArray areas = new JSONObject(cities.get(0).toString()).getJSONArray("Area");
					JSONArray roads = new JSONObject(areas.get(0).toString()).getJSONArray("Road");
					for(int i=0; i<roads.length(); i++){
						list.add(new JSONObject(roads.get(i).toString()).get("Road").toString());
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocaltionSearch.this, R.layout.myspinner, list);
    				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				road.setAdapter(adapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing failed. The road spinner is then enabled with the
					// null adapter left by the area listener, and the search falls back to the
					// city-and-area query.
					road.setEnabled(true);
					search.setEnabled(true);
					search.getBackground().clearColorFilter();
				}
			}
			@Override
			public void getResponseFailed() {}
		});
		try {
			_httpHelper.execute(getAPI_Url);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
