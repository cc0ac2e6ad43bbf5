package tw.com.ralvobex.hct_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The host's part in the tests: the stand-in server, and waiting for the app's requests.
 */
class Host {
	/** Starts the stand-in server and loads the station list and address tree, as the menu does. */
	static void loadData() throws Exception {
		StandInServer.start();
		if (MenuActivity.Address == null) {
			MenuActivity.getAPI(0);
			until(() -> MenuActivity.Address != null);
		}
	}

	/** Runs the main looper until done holds, while the requests run on their own threads. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
