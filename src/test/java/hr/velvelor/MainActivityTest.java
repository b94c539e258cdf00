/*
 * Covers MainActivity's start and menu: a first start hands over to the walkthrough, the last
 * walkthrough page shares an invite and marks the walkthrough shown before going on, a later start
 * lists each MenuItem, and each menu row opens its screen. start() writes walkthrough_showed
 * before building the activity, because onCreate reads it once to choose between walkthrough and
 * menu. Started activities are read from the Robolectric shadow rather than run, so each test
 * checks the intent that would have been sent.
 */
package hr.velvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import hr.velvelor.activity.MainActivity;
import hr.velvelor.activity.WalkthroughActivity;
import hr.velvelor.activity.WebActivity;
import hr.velvelor.js.impl.Screen;
import hr.velvelor.model.MenuItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Both fields use the Robolectric application, whose default preferences are the ones
	 * MainActivity reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	private MainActivity start(boolean walkthroughShowed) {
		preferences.edit().putBoolean("walkthrough_showed", walkthroughShowed).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartOpensTheWalkthrough() {
		MainActivity activity = start(false);
		// onCreate finishes right after starting the walkthrough, so the activity is already
		// finishing once setup returns.
		assertTrue(activity.isFinishing());
		assertEquals(WalkthroughActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lastWalkthroughPageInvitesAndGoesOnToMainActivity() {
		WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Five pages, one per wlk_titles entry, so item 4 is the last.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		// Idle so the pager creates and attaches the fragment for item 4 before it is looked up by
		// the adapter's tag.
		shadowOf(Looper.getMainLooper()).idle();
		View page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":4").getView();

		page.findViewById(R.id.walkthrough_btn_invite).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The invite button starts a chooser, and the ACTION_SEND to check is wrapped inside it as
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The go button must both write walkthrough_showed and start MainActivity, then finish, so
		// the next launch goes straight to the menu.
		page.findViewById(R.id.walkthrough_btn_go).performClick();
		assertTrue(preferences.getBoolean("walkthrough_showed", false));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterStartListsTheMenuRows() {
		ListView list = start(true).getListView();
		ListAdapter adapter = list.getAdapter();
		// Two rows, one per MenuItem value; the loop uses each item's id as its row position, so
		// it assumes ids match the list order.
		assertEquals(2, adapter.getCount());
		for (MenuItem item : MenuItem.values()) {
			View row = adapter.getView(item.id, null, list);
			assertEquals(app.getString(item.title), ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(app.getString(item.subtitle), ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
		}
	}

	@Test
	public void resultsOpensTheRefreshableGamesScreen() throws Exception {
		MainActivity activity = start(true);
		// The id is passed as both position and row id; onListItemClick maps it back with
		// MenuItem.from.
		activity.getListView().performItemClick(null, MenuItem.RESULTS.id, MenuItem.RESULTS.id);
		Intent games = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), games.getComponent().getClassName());
		assertEquals("games", games.getStringExtra("screenId"));
		// The title param is the RESULTS title string, Rezultati.
		assertEquals("Rezultati", new JSONObject(games.getStringExtra("params")).getString("title"));
		assertTrue(games.getBooleanExtra("refreshable", false));
	}

	@Test
	public void checkStatusScansThenOpensTheCheckStatusScreenWithTheCode() throws Exception {
		// Reports a camera before the click, as the scan path checked here expects one.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivity activity = start(true);
		activity.getListView().performItemClick(null, MenuItem.CHECK_STATUS.id, MenuItem.CHECK_STATUS.id);
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(Screen.BARCODE_SCANNING_CODE, scan.requestCode);

		// RESULT_OK with SCAN_RESULT reaches onActivityResult, which opens check-status with the
		// scanned text as the code param.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AB1"));
		Intent status = shadowOf(activity).getNextStartedActivity();
		assertEquals("check-status", status.getStringExtra("screenId"));
		assertEquals("AB1", new JSONObject(status.getStringExtra("params")).getString("code"));
	}
}
