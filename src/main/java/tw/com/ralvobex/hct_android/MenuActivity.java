/*
 * Main menu screen. On creation it registers for GCM push messages when no registration id is
 * stored, starts crash reporting, wires seven image buttons to one shared click listener, and
 * launches LogoActivity for a result. Its static getAPI starts a chain of station-service requests
 * that fills the public static Stronghold and Address arrays, which other screens such as
 * LocaltionSearch read directly. One Intent and one Bundle are created in setup and reused for
 * most navigation.
 */
package tw.com.ralvobex.hct_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ralvobex.hct_android.tool.HttpHelper;
import tw.com.ralvobex.hct_android.tool.LayoutChange;

public class MenuActivity extends Activity {
	private static String news_Url = "https://www.logistics.example/app/news_index.aspx";
    private static String searchGoods_Url = "https://www.logistics.example/app/searchGoods_index.aspx";
	private static String other_Url = "https://www.logistics.example/app/otherService.aspx";
	private static String getAPI_Url = "https://www.logistics.example/Mobile/Station/StnInfo.ashx";
	private static String addr_com_Url = "https://www.logistics.example/ap/addr_com.ashx";
	private static String hgi_Url = "https://shop.logistics.example/";
	
    public ImageButton button_news, button_searchGoods, button_allStronghold, button_other, button_call, button_hgo, button_addr_com;
    private LayoutChange layoutChange;
    /**
     * Created in setup and reused across launches, so extras put on it stay there between
     * launches.
     */
    private Intent intent;
    private Bundle bundle;
    
    /**
     * Static, so the static getAPI and its callbacks can use it; each call replaces it.
     */
    private static HttpHelper _httpHelper;
    public static JSONArray Stronghold;
    /**
     * Both arrays are null until their response parses; LocaltionSearch checks Address for null
     * before reading it.
     */
    public static JSONArray Address;
    
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, which Android enforces.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        
        GCMRegistrar.checkDevice(this);
        
        GCMRegistrar.checkManifest(this);
        
        final String regId = GCMRegistrar.getRegistrationId(this);
        
        // An empty id means the device is not yet registered, so registration is started with the
        // sender id from resources.
        if (regId.equals("")){
            GCMRegistrar.register(this, getString(R.string.SENDER_ID));
        }
        
        
        Crashlytics.start(this);
        
        setContentView(R.layout.menu);
        setup();
        
        // intent is created in setup, so setup must run before this line.
        intent.setClass(this, LogoActivity.class);
        startActivityForResult(intent, 1);
    }
    
    private void setup(){
    	layoutChange = new LayoutChange();
		layoutChange.setActivity(this);
		
		button_news = (ImageButton) findViewById(R.id.button_News);
		button_searchGoods = (ImageButton) findViewById(R.id.button_SearchGoods);
		button_allStronghold = (ImageButton) findViewById(R.id.button_AllStronghold);
		button_other = (ImageButton) findViewById(R.id.button_Other);
		button_call = (ImageButton) findViewById(R.id.button_Call);
		button_hgo = (ImageButton) findViewById(R.id.button_Hgo);
		button_addr_com = (ImageButton) findViewById(R.id.button_addr_com);
		
		button_news.setOnClickListener(button_Click);
		button_allStronghold.setOnClickListener(button_Click);
		button_searchGoods.setOnClickListener(button_Click);
		button_other.setOnClickListener(button_Click);
		button_call.setOnClickListener(button_Click);
		button_hgo.setOnClickListener(button_Click);
		button_addr_com.setOnClickListener(button_Click);
		
		intent = new Intent();
		bundle = new Bundle();
		// Starts the request chain that loads Stronghold and then Address.
		getAPI(0);
    }
    
    /**
     * One listener for all seven buttons, dispatching on the clicked view's id.
     */
    private ImageButton.OnClickListener button_Click = new ImageButton.OnClickListener() {
		public void onClick(View v){
			switch(v.getId()){
			case R.id.button_News:
				openWebView(R.drawable.news_navigationbar, news_Url, false);
				break;
				
			case R.id.button_SearchGoods:
				// Only the goods search page is opened with the scanner flag set.
				openWebView(R.drawable.search_navigationbar, searchGoods_Url, true);
				break;
			case R.id.button_AllStronghold:

				intent.setClass(MenuActivity.this, ServiceUnits.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
			case R.id.button_Other:
				openWebView(R.drawable.other_navigationbar, other_Url, false);
				break;
			case R.id.button_Call:
				
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(MenuActivity.this);
				MyAlertDialog.setTitle(getString(R.string.Dialog_text));
				MyAlertDialog.setMessage(getString(R.string.Dialog_Message));
				MyAlertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which requires the CALL_PHONE permission. It runs only after the user
						// confirms in the dialog.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:0200000000"));
						startActivity(intent);
					}
				});
				MyAlertDialog.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				MyAlertDialog.show();
				
				break;
			case R.id.button_Hgo:
				openWebView(R.drawable.hshop_navigationbar, hgi_Url, false);
				break;
			case R.id.button_addr_com:
				// Uses a fresh Intent, so extras left on the shared intent are not passed to
				// AddressCom.
				startActivity(new Intent().setClass(MenuActivity.this, AddressCom.class));
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};
	
	/**
	 * Sends the navigation-bar drawable id as "BACK", the page address as "URL" and the scanner
	 * flag. It overwrites the same three keys in the shared bundle each time.
	 */
	private void openWebView(int ImageTitle, String url, boolean Scanner){
		intent.setClass(MenuActivity.this, WebActivity.class);
		bundle.putInt("BACK", ImageTitle);
        bundle.putString("URL", url);
        bundle.putBoolean("Scanner", Scanner);
        intent.putExtras(bundle);
        
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
    
    /**
     * Type 0 asks for pType 2 and stores the reply's "City" array in Stronghold; any other type
     * asks for pType 1 and stores it in Address. For example, getAPI(0) succeeds, Stronghold is
     * set, Address is still null, so getAPI(1) runs; once its reply parses, Address is set and the
     * chain stops. A call to getResponseFailed ends the chain.
     */
    public static void getAPI(final int type){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if(type==0){
			params.add(new BasicNameValuePair("pType", "2"));
    	}else{
    		params.add(new BasicNameValuePair("pType", "1"));
    	}
		
		
		_httpHelper = new HttpHelper();
		_httpHelper.setHTTPMethod("NUTF8");
		_httpHelper.setParams(params);
		_httpHelper.setHTTPResponseListener(new HttpHelper.HTTPResponseListener() {
			@Override
			public void getResponseSuccessfully(String response) {
				try {
					if(type==0){
						Stronghold = new JSONObject(response).getJSONArray("City");
					}else{
						Address = new JSONObject(response).getJSONArray("City");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Keep requesting the address list until it has been loaded
					if(Address==null){
						getAPI(1);
					}
				}
			}
			@Override
			public void getResponseFailed() {}
		});
		try {
			// Exceptions thrown while starting the request are only printed, and no response
			// callback runs for them.
			_httpHelper.execute(getAPI_Url);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
