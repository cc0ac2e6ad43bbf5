/*
 * Shows the web page given by the "URL" extra, with a title bar whose background comes from the
 * "BACK" drawable id. One button closes the screen. Another reloads the news list when "BACK" is
 * the news bar, and otherwise steps back in history. A third opens CaptureActivity. Its "CODE"
 * result is DES-encrypted under a date-derived key, URL-encoded, and appended with a digest string
 * to the goods search address, which then loads in the same WebView. A load error blanks the page
 * and shows an alert.
 */
package tw.com.ralvobex.hct_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tw.com.ralvobex.hct_android.tool.LayoutChange;

public class WebActivity extends Activity {

	private WebView webView;
	private RelativeLayout layout, relativeLayout;
	private ImageButton button_Web_back, button_GO_Back;
	private Button button_back;
	/**
	 * Static, so it is shared by all instances and overwritten by each setup call.
	 */
	private static String url = "";
	private Intent intent;
	private Bundle bundle;
	private LayoutChange layoutChange;
	boolean firstTime = false;
	private ProgressBar progressBar;
	private static String searchGoods_Url_Result = "https://www.shipping.example/app/searchGoods_Main.aspx?no=";
	/**
	 * DES in CBC mode with PKCS5 padding, used by encode.
	 */
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		setup();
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

	private void setup() {
		layoutChange = new LayoutChange();
		layoutChange.setActivity(WebActivity.this);
		intent = new Intent();
		// Requires extras: "URL", "BACK" and "Scanner" are all read from this bundle.
		bundle = this.getIntent().getExtras();
		url = bundle.getString("URL");
		webView = (WebView) findViewById(R.id.webView);
		layout = (RelativeLayout) findViewById(R.id.title);
		// "BACK" is a drawable id. It is compared again below to pick the go-back icon, and in
		// button_Click to pick the go-back behaviour.
		layout.setBackgroundResource(bundle.getInt("BACK"));
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		button_Web_back = (ImageButton) findViewById(R.id.button_Web_back);
		button_Web_back.setOnClickListener(button_Click);
		button_GO_Back = (ImageButton) findViewById(R.id.button_GoBack);
		button_GO_Back.setOnClickListener(button_Click);
		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(button_Click);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebSettings webSettings = webView.getSettings();
		webView.loadUrl(url);

		// The "Scanner" flag decides whether relativeLayout is shown or removed from the layout.
		if (bundle.getBoolean("Scanner"))
			relativeLayout.setVisibility(View.VISIBLE);
		else
			relativeLayout.setVisibility(View.GONE);

		if (bundle.getInt("BACK") == R.drawable.news_navigationbar)
			button_GO_Back.setImageResource(R.drawable.hct_back_news);
		else
			button_GO_Back.setImageResource(R.drawable.hct_back);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Any finished page load hides the progress bar, including the blank page loaded
				// after an error.
				progressBar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
				if (webView.getContentHeight() != 0) {
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				final String errorHtml = "<html><body></body></html>";
				// Replaces the failed page with an empty HTML document before the alert is shown.
				// OK on the alert hides the progress bar.
				view.loadData(errorHtml, "text/html", "UTF-8");

				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						WebActivity.this);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.setTitle(getString(R.string.Dialog_text));
				MyAlertDialog.setMessage(getString(R.string.WebERROR));
				MyAlertDialog.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressBar.setVisibility(View.INVISIBLE);
							}
						});
				MyAlertDialog.show();
			}
		});
	}

	// Button Control
	private View.OnClickListener button_Click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_Web_back:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.button_GoBack:
				// Under the news bar, this always reloads the news list and ignores history.
				// Otherwise it goes back only when history exists, and does nothing when it
				// doesn't.
				if (bundle.getInt("BACK") == R.drawable.news_navigationbar)
					webView.loadUrl("https://www.shipping.example/app/news_list.aspx");
				else if (webView.canGoBack() == true)
					webView.goBack();
				break;
			case R.id.button_back:
				intent.setClass(WebActivity.this, CaptureActivity.class);
				// Request code 1 matches the only case handled in onActivityResult.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A null result, returned when the capture screen gives no data, is skipped. Any
			// failure while building the URL is only logged.
			if (data != null) {
				try {
					SimpleDateFormat writeFormat = new SimpleDateFormat(
							"");
					Calendar calendar = Calendar.getInstance();
					// The key text is the formatted date of the day 11 days before now.
					calendar.add(Calendar.DATE, -11);
					String time = writeFormat.format(calendar.getTime());
					String v = "STARK", MD5 = convertToMd5(v), code = data
							.getExtras().getString("CODE");
					// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so the
					// ciphertext is URL-encoded before it goes into the query.
					webView.loadUrl(searchGoods_Url_Result
							+ URLEncoder.encode(encode(time, code.getBytes()), "UTF-8") + "" + MD5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Builds a DES key from the key string's bytes; DESKeySpec uses the first 8 and rejects fewer.
	 * It encrypts data in CBC mode with an IV taken from a literal's bytes, and returns the
	 * ciphertext Base64-encoded.
	 */
	private static String encode(String key, byte[] data) throws Exception {
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec("".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
		} catch (Exception e) {
			// Every failure, such as a key that is too short or an invalid IV, is rethrown as a
			// plain Exception wrapping the cause.
			throw new Exception(e);
		}
	}

	/**
	 * Hashes the UTF-8 bytes of the input and renders each digest byte as two lowercase hex
	 * digits.
	 */
	private static String convertToMd5(String md5)
			throws UnsupportedEncodingException {
		StringBuffer sb = null;
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] array = md.digest(md5.getBytes("UTF-8"));
			sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits, so a leading zero survives. Byte 0x0A
				// becomes 0x10A, which is "10a", and substring(1, 3) keeps "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
		} catch (NoSuchAlgorithmException e) {
		}
		return sb.toString();
	}
}
