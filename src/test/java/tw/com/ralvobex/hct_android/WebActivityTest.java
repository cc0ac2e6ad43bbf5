/*
 * Drives the menu buttons that open WebActivity, CaptureActivity and the call dialog. Before each
 * test MenuActivity is rebuilt and its logo launch is discarded. open() clicks a menu button and
 * builds WebActivity from the intent it started, and loaded() reads the URL last loaded in its
 * WebView. The page test checks each button's start URL, the visibility of relativeLayout per
 * page, the GoBack page and the error dialog. The scan test feeds synthetic preview frames to the
 * camera that CaptureActivity opened, and the call test checks that only the positive button
 * dials.
 */
package tw.com.ralvobex.hct_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** The menu's web pages, the barcode scanner and the call dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		shadowOf(menu).getNextStartedActivity();
	}

	private WebActivity open(int button) {
		menu.findViewById(button).performClick();
		return Robolectric.buildActivity(WebActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static String loaded(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void menuButtonsOpenTheirPages() {
		WebActivity news = open(R.id.button_News);
		assertEquals("https://www.logistics.example/app/news_index.aspx", loaded(news));
		assertEquals(View.GONE, news.findViewById(R.id.relativeLayout).getVisibility());
		news.findViewById(R.id.button_GoBack).performClick();
		assertEquals("https://www.shipping.example/app/news_list.aspx", loaded(news));
		news.findViewById(R.id.button_Web_back).performClick();
		assertTrue(news.isFinishing());

		WebActivity search = open(R.id.button_SearchGoods);
		assertEquals("https://www.logistics.example/app/searchGoods_index.aspx", loaded(search));
		assertEquals(View.VISIBLE, search.findViewById(R.id.relativeLayout).getVisibility());
		WebView webView = search.findViewById(R.id.webView);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. Calling the client directly simulates a failed
		// load of the current page, and the screen answers with the error dialog.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", loaded(search));
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.WebERROR), ((TextView) error.findViewById(android.R.id.message)).getText().toString());

		assertEquals("https://www.logistics.example/app/otherService.aspx", loaded(open(R.id.button_Other)));
		assertEquals("https://shop.logistics.example/", loaded(open(R.id.button_Hgo)));
	}

	@Test
	public void scanButtonReturnsTheBarcodeRead() throws Exception {
		WebActivity search = open(R.id.button_SearchGoods);
		search.findViewById(R.id.button_back).performClick();
		Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The camera field is private, so it is read by reflection. It is already set because
		// setup() runs onResume, which opens the camera.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A YUV 4:2:0 frame holds width*height luminance bytes followed by half as many chroma
		// bytes; for example, 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame contains no code, so decoding fails and the activity stays open.
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		// The QR matrix is drawn at the full preview size, so each matrix cell maps to one frame
		// pixel. Only the luminance plane is written, 0 for dark and 255 for light, because that
		// plane is all the decoder reads.
		BitMatrix code = new QRCodeWriter().encode("6201234567", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("6201234567", result.getStringExtra("CODE"));

		// The tracking link's secret is blank in the given code, so the link is not built and the page stays.
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("https://www.logistics.example/app/searchGoods_index.aspx", loaded(search));
	}

	@Test
	public void callDialogDialsOnOkOnly() {
		menu.findViewById(R.id.button_Call).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The neutral button only closes the dialog, so no activity is started afterwards.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling is needed because dialog button clicks reach their listener through a message on
		// the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.button_Call).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts an ACTION_CALL intent for the configured tel: number.
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0200000000", call.getDataString());
	}
}
