/*
 * Launches MenuActivity through the real launcher intent after clearing its static Stronghold and
 * Address, so the loading runs again even if an earlier test in the same JVM filled them. It waits
 * for Address, then expects two station cities and three address cities from the server. It then
 * checks that the menu started LogoActivity and that the logo is finishing once the main looper
 * has advanced three seconds, past the logo's 2000 ms delay.
 */
package tw.com.ralvobex.hct_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void startLoadsStationsAndAddressesAndShowsLogo() throws Exception {
		StandInServer.start();
		MenuActivity.Stronghold = null;
		MenuActivity.Address = null;
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		Host.until(() -> MenuActivity.Address != null);

		assertEquals(2, MenuActivity.Stronghold.length());
		assertEquals(3, MenuActivity.Address.length());
		Intent logo = shadowOf(menu).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
		LogoActivity shown = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shown.isFinishing());
	}
}
