/*
 * Drives the AddressCom screen, reached through its menu button, against the server started by
 * StandInServer.start(). search() types an address, presses search and waits with Host.until until
 * the answer TextView has text, so the answer must be empty before each search. The tests cover a
 * known address, which shows its station's name and phone, and an unknown or empty address, which
 * both show the same no-data text. They also cover speech input, where the first recognition
 * result fills the field and starts the search.
 */
package tw.com.ralvobex.hct_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Address lookup, typed and spoken, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddressComTest {
	private AddressCom screen;
	private TextView answer;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Setting up the menu starts LogoActivity. Popping that intent here leaves the button
		// click's activity as the next one started.
		shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.button_addr_com).performClick();
		screen = Robolectric.buildActivity(AddressCom.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		answer = screen.findViewById(R.id.textView);
	}

	private String search(String address) throws Exception {
		((EditText) screen.findViewById(R.id.edit_address)).setText(address);
		screen.findViewById(R.id.button_search).performClick();
		Host.until(() -> answer.length() > 0);
		return answer.getText().toString();
	}

	@Test
	public void typedAddressShowsItsStation() throws Exception {
		String shown = search("台北市中山區南京東路二段8號");
		assertTrue(shown, shown.startsWith("中山營業所"));
		assertTrue(shown, shown.contains("02-25000001"));
		screen.findViewById(R.id.button_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownOrEmptyAddressShowsNoData() throws Exception {
		assertEquals("查無資料", search("高雄市前鎮區中山二路1號"));
		// The answer is cleared because search() waits for non-empty text; without this, the
		// second search would return at once with the old text.
		answer.setText("");
		assertEquals("查無資料", search(""));
	}

	@Test
	public void spokenAddressFillsTheFieldAndSearches() throws Exception {
		screen.findViewById(R.id.button_voice_input).performClick();
		Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// Two candidates are supplied so the test shows that only the first one is used.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("新竹市東區光復路二段5號", "新竹市東區")));
		shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, heard);
		assertEquals("新竹市東區光復路二段5號", ((EditText) screen.findViewById(R.id.edit_address)).getText().toString());
		// Receiving the recognition result starts the search by itself, so the test only waits for
		// the answer.
		Host.until(() -> answer.length() > 0);
		assertTrue(answer.getText().toString().startsWith("新竹營業所"));
	}
}
