/*
 * Receives GCM pushes and turns each one into a status-bar notification that opens WebActivity on
 * the news page. When registration succeeds, it posts the device's manufacturer-model name and its
 * registration id to a server. It then marks the device as registered with GCMRegistrar.
 * Unregistering only clears that flag. Each call to getAPI replaces the static _httpHelper with a
 * new instance.
 */
package tw.com.ralvobex.hct_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.com.ralvobex.hct_android.tool.HttpHelper;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static HttpHelper _httpHelper;
	private final String getAPI_Url = "https://www.logistics-app.example/app_background/api/registerAccount.php";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String contentTitle = intent.getStringExtra("contentTitle");
		String contentText = intent.getStringExtra("contentText");
		// If the push lacks contentTitle or contentText, the missing extra comes through as null
		// and is passed on unchanged.
		generateNotification(context, contentTitle, contentText);
	}

	private static void generateNotification(Context context, String contentTitle, String contentText) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, contentTitle, when);

		// These extras go to WebActivity when the user taps the notification.
		Bundle bundle = new Bundle();
		bundle.putInt("BACK", R.drawable.news_navigationbar);
		bundle.putString("URL", "https://www.logistics-app.example/app/news_index.aspx");
		bundle.putBoolean("Scanner", false);

		Intent notificationIntent = new Intent(context, WebActivity.class);
		notificationIntent.putExtras(bundle);
		// CLEAR_TOP with SINGLE_TOP reuses a WebActivity already in the task: activities above it
		// are cleared, and the intent goes to the existing instance instead of creating a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, later notifications reuse one PendingIntent
		// and overwrite its extras.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Every notification uses id 0, so a new message replaces the one already showing rather
		// than adding another.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// For example, manufacturer "X" and model "Y" give the name "X-Y".
		String phoneName = Build.MANUFACTURER + "-" + Build.MODEL;
		getAPI(phoneName, registrationId);
		// The registered flag is set whatever the request's outcome, because the response listener
		// only logs the reply.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	public void getAPI(final String name, final String token) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("type", "a"));

		_httpHelper = new HttpHelper();
		_httpHelper.setHTTPMethod("NUTF8");
		_httpHelper.setParams(params);
		_httpHelper.setHTTPResponseListener(new HttpHelper.HTTPResponseListener() {
			@Override
			public void getResponseSuccessfully(String response) {
				Log.d("TAG", response);
			}

			@Override
			public void getResponseFailed() {
			}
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
