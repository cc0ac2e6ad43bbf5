/*
 * Runs as a JUnit test only so that Robolectric can host the app. It launches MenuActivity through
 * the launcher intent, waits for the address data, plays through the logo screen and prints what
 * the screen shows. The printed lines give the launched and stacked activity names, whether the
 * logo closed after three simulated seconds, the resource names of every view beside the News
 * button, and the counts of station and address cities. Nothing is asserted; only Host.until fails
 * the run, if the data never arrives.
 */
package tw.com.ralvobex.hct_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The start (not a test; see README): launches the launcher activity under Robolectric, with the
 * stand-in server up, and prints what the started screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		Host.until(() -> MenuActivity.Address != null);
		Intent logo = shadowOf(menu).getNextStartedActivity();
		System.out.println("Started: " + launch.getComponent().getShortClassName() + ", then on top: " + logo.getComponent().getShortClassName());
		Activity shown = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println(shown.isFinishing() ? "The logo closed; on top: MenuActivity" : "The logo is still shown");
		// The list is taken from the News button's parent, so every view in that layout is
		// printed, whether it is a button or not.
		ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.button_News).getParent();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			// getResourceEntryName throws for a child without an id, so every child of that layout
			// must carry one.
			names.append(' ').append(app.getResources().getResourceEntryName(button.getId()));
		}
		System.out.println("Menu buttons:" + names);
		System.out.println("Station cities loaded: " + MenuActivity.Stronghold.length());
		System.out.println("Address cities loaded: " + MenuActivity.Address.length());
	}
}
