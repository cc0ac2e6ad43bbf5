/*
 * Exercises GCMIntentService by calling onHandleIntent directly with intents shaped like those the
 * GCM client delivers. In the registration test, the first MenuActivity launch starts a service.
 * Handling it stores a token, and the test waits until the server has recorded manufacturer-model,
 * the token and a trailing "a", then checks the registered-on-server flag. A second launch starts
 * no service, and an "unregistered" intent clears the flag. The message test posts two pushes and
 * checks that the newest notification carries its title and text and opens WebActivity on the news
 * page.
 */
package tw.com.ralvobex.hct_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Push messages and push registration, as the GCM stand-in hands them over. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private Application app = RuntimeEnvironment.getApplication();
	private GCMIntentService service;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	@Test
	public void startRegistersAndReportsTheToken() throws Exception {
		Robolectric.buildActivity(MenuActivity.class).setup();
		// The intent the menu started is handed to the service synchronously; under Robolectric
		// nothing else would run it.
		service.onHandleIntent(shadowOf(app).getNextStartedService());
		String token = GCMRegistrar.getRegistrationId(app);
		Host.until(() -> StandInServer.registrations.contains(Build.MANUFACTURER + "-" + Build.MODEL + " " + token + " a"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		Robolectric.buildActivity(MenuActivity.class).setup();
		// Null shows that a device already registered on the server is not registered again at the
		// next launch.
		assertNull(shadowOf(app).getNextStartedService());

		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	private Notification push(String title, String text) {
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", title).putExtra("contentText", text));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count is 1 after each of the two pushes, so the second post replaces the first
		// notification rather than adding another one.
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void messagePostsNotificationThatOpensTheNews() {
		push("公告", "第一則");
		Notification notification = push("新公告", "第二則");
		assertEquals("新公告", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("第二則", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// getSavedIntent reads the Intent wrapped in the notification's PendingIntent, and that
		// Intent builds the activity the way a tap would open it.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		WebActivity news = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		assertEquals("https://www.logistics-app.example/app/news_index.aspx", shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
