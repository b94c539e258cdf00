/*
 * Drives the round-details flow from a games screen into DetailActivity, then moves it through the
 * native pager bridge and checks where the pager stops.
 */
package hr.velvelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import hr.velvelor.activity.DetailActivity;
import hr.velvelor.activity.WebActivity;
import hr.velvelor.js.JsPager;
import hr.velvelor.js.JsScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Test
	public void roundDetailsOpenOnTheGivenRoundAndPageWithinTheRounds() throws Exception {
		// Three gameRounds and page 1, so the detail pager should hold three pages and open on the
		// second.
		WebActivity games = WebScreenTest.open("games", "{}", false);
		((JsScreen) WebScreenTest.bridge(games, JsScreen.JS_OBJECT_NAME))
				.show("{\"screenId\":\"round-details\",\"page\":1,\"gameRounds\":[{},{},{}]}");
		Intent intent = shadowOf(games).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The adapter's tag android:switcher:<pager id>:2 finds the third page, which exists
		// because the pager also builds the neighbours of item 1; its page param is its own index,
		// 2.
		JSONObject params = new JSONObject(detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2").getArguments().getString("params"));
		assertEquals(2, params.getInt("page"));
		assertEquals("round-details", params.getString("screenId"));

		JsPager nativePager = (JsPager) WebScreenTest.bridge(detail, JsPager.JS_OBJECT_NAME);
		// Positions after next, next, previous, previous, previous starting from 1: the second
		// next stays at 2, the last page, and the final previous stays at 0.
		int[] expected = { 2, 2, 1, 0, 0 };
		for (int i = 0; i < expected.length; i++) {
			if (i < 2) {
				nativePager.showNextPage();
			} else {
				nativePager.showPreviousPage();
			}
			// Lets any page change posted to the main looper run before the position is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i], pager.getCurrentItem());
		}
	}
}
