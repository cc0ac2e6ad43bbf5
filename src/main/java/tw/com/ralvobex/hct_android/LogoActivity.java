/*
 * Shows the app icon full-screen with no title bar, then finishes itself 2000 ms later with a fade
 * transition.
 */
package tw.com.ralvobex.hct_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the logo over the menu and closes itself after a moment.
 */
public class LogoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.icon);
		setContentView(logo);
		// A Handler created in onCreate is bound to the main looper, so run() happens on the UI
		// thread. A test has to advance that looper past 2000 ms to see the activity finish.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}, 2000);
	}
}
