/*
 * Looks up an address typed or spoken by the user by sending it to a remote endpoint, then shows
 * the reply as HTML in a text view. The voice button starts speech recognition. onActivityResult
 * puts the first match into the address field and clicks the search button, so both the typed and
 * spoken paths end in getAPI. The back key and the back button both close the screen with the same
 * slide-right animation.
 */
package tw.com.ralvobex.hct_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.com.ralvobex.hct_android.tool.HttpHelper;

public class AddressCom extends Activity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for speech input; onActivityResult handles
	 * only results carrying this code.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private EditText edit_address;
	private ImageButton button_voice_input, button_search, button_back;
	private TextView textView;
	private static final String host = "https://www.logistics-app.example/ap/addr_com.ashx";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresscom);
		init();
	}

	/*
	 * 初始化
	 */
	private void init() {
		edit_address = (EditText) findViewById(R.id.edit_address);
		button_search = (ImageButton) findViewById(R.id.button_search);
		button_voice_input = (ImageButton) findViewById(R.id.button_voice_input);
		button_back = (ImageButton) findViewById(R.id.button_back);
		textView = (TextView) findViewById(R.id.textView);

		button_voice_input.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_back.setOnClickListener(this);
	}

	/*
	 * 按壓back按鈕或任何按鈕
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key closes the screen, and it still falls through to super, which receives
		// the same event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	public void getAPI() {
		SimpleDateFormat formatdate = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat formatdatehh = new SimpleDateFormat("HH");
		String date = formatdate.format(new Date());
		String datehh = formatdatehh.format(new Date());
		long sdq = Long.parseLong(date);
		long hh = Long.parseLong(datehh);
		// The eight-digit yyyyMMdd value is squared and the hour of day (0 to 23) is added. An
		// eight-digit number squared stays below about 10^16, well inside the long range.
		sdq = sdq * sdq + hh;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("addr", edit_address.getText()
				.toString()));
		params.add(new BasicNameValuePair("sdq", String.valueOf(sdq)));
		// pid and pver are always sent as empty strings; puid is fixed.
		params.add(new BasicNameValuePair("pid", ""));
		params.add(new BasicNameValuePair("pver", ""));
		params.add(new BasicNameValuePair("puid", "HCTAPP"));

		HttpHelper _httpHelper = new HttpHelper();
		_httpHelper.setHTTPMethod("NUTF8");
		_httpHelper.setParams(params);
		_httpHelper.setHTTPResponseListener(new HttpHelper.HTTPResponseListener() {
			@Override
			public void getResponseSuccessfully(String response) {
				// An empty reply and a failed request show the same no-data text, so the user
				// cannot tell them apart.
				if (response.isEmpty())
					textView.setText("查無資料");
				else
					textView.setText(Html.fromHtml(response));
			}

			@Override
			public void getResponseFailed() {
				textView.setText("查無資料");
			}
		});

		// Exceptions from starting the request are only printed, so the text view keeps whatever
		// it showed before.
		try {
			_httpHelper.execute(host);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 點擊事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_voice_input:
			/*
			 * 語音
			 */
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請念出查詢地址");
			// The result arrives in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			break;
		case R.id.button_search:
			getAPI();
			break;
		case R.id.button_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
			if (resultCode == RESULT_OK) {
				// 取得辨識結果
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Index 0 is used as the recognizer's best candidate. Any other candidates are
				// ignored.
				edit_address.setText(matches.get(0));
				// Clicking the search button in code sends the recognized address through onClick
				// to getAPI, just as a tap would.
				button_search.callOnClick();

			}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
