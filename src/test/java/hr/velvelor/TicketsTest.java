/*
 * Exercises ticket subscriptions end to end: the JsVelvelor bridge on a settings screen,
 * TicketDataSource rows, Parse installation channels, and SettingsActivity's ticket list,
 * checkboxes, delete dialog and add-ticket scan. Each test opens the data source before and closes
 * it after, and uses it both to seed rows and to check what the bridge or screen stored. Channel
 * changes reach Parse in the background, so assertChannel polls rather than checking once. The
 * settings list shows only tickets whose data holds every field it displays, and each checkbox
 * changes a preference together with a Parse channel.
 */
package hr.velvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.parse.ParseInstallation;

import hr.velvelor.activity.SettingsActivity;
import hr.velvelor.activity.WebActivity;
import hr.velvelor.db.TicketDataSource;
import hr.velvelor.fragment.SettingsFragment;
import hr.velvelor.js.JsScreen;
import hr.velvelor.js.JsVelvelor;
import hr.velvelor.model.Ticket;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

	/**
	 * A payload holding every field the settings list shows; settingsListTicketsWithCompleteData
	 * relies on a row missing them being left out.
	 */
	private static final String TICKET_DATA = "{\"game_name\":\"G\",\"code\":\"AB1\",\"date\":\"D\",\"round\":\"7\"}";

	private final TicketDataSource tickets = new TicketDataSource(RuntimeEnvironment.getApplication());

	@Before
	public void open() {
		tickets.open();
	}

	@After
	public void close() {
		tickets.close();
	}

	/** Waits for the installation's channels, which Parse changes in the background, to (not) hold channel. */
	private static void assertChannel(String channel, boolean subscribed) throws Exception {
		// Up to 100 checks 50 ms apart, about five seconds; a missing channels list counts as not
		// subscribed, so the same loop serves both directions.
		for (int i = 0; i < 100; i++) {
			List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
			if ((channels != null && channels.contains(channel)) == subscribed) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(channel + (subscribed ? " not subscribed" : " still subscribed"));
	}

	private static JsVelvelor velvelor(Activity activity) {
		return (JsVelvelor) WebScreenTest.bridge(activity, JsVelvelor.JS_OBJECT_NAME);
	}

	@Test
	public void subscribeStoresOrReEnablesTheTicketAndUnsubscribeDeletesIt() throws Exception {
		JsVelvelor velvelor = velvelor(WebScreenTest.open("settings", "{}", false));

		// subscribe stores the channel as the ticket code, enabled, with the given data, and adds
		// the Parse channel.
		velvelor.subscribe("c1", TICKET_DATA);
		Ticket ticket = tickets.getTicketByChannel("c1");
		assertTrue(ticket.isEnabled());
		assertEquals(TICKET_DATA, ticket.getData());
		assertChannel("c1", true);

		// Disabling the stored row then subscribing again must re-enable that row, and the count
		// of 1 shows no second row was inserted.
		ticket.setEnabled(0);
		tickets.updateTicket(ticket);
		velvelor.subscribe("c1", "{}");
		assertTrue(tickets.getTicketByChannel("c1").isEnabled());
		assertEquals(1, tickets.getAllTickets().size());

		// unsubscribe deletes the row outright, so the lookup gives null rather than a disabled
		// ticket.
		velvelor.unsubscribe("c1");
		assertNull(tickets.getTicketByChannel("c1"));
		assertChannel("c1", false);
	}

	@Test
	public void subscriptionsCallBackWithTheJsonTickets() throws Exception {
		WebActivity activity = WebScreenTest.open("settings", "{}", false);
		tickets.createTicket("c1", true, TICKET_DATA);
		// c2 is disabled and its data isn't JSON; the callback array has one element, so c2 is
		// left out.
		tickets.createTicket("c2", false, "not json");

		velvelor(activity).subscriptions("got");
		String url = WebScreenTest.lastUrl(activity);
		assertTrue(url, url.startsWith("javascript: got(["));
		// Strips javascript: got( and the closing ) to parse the array; data comes back as a
		// nested object, not the stored text.
		JSONArray array = new JSONArray(url.substring("javascript: got(".length(), url.length() - 1));
		assertEquals(1, array.length());
		assertEquals("c1", array.getJSONObject(0).getString("channel"));
		assertTrue(array.getJSONObject(0).getBoolean("enabled"));
		assertEquals("AB1", array.getJSONObject(0).getJSONObject("data").getString("code"));

		// appId calls back with the quoted id 'prod', the same word found in the channel names
		// below.
		velvelor(activity).appId("id");
		assertEquals("javascript: id('prod')", WebScreenTest.lastUrl(activity));
	}

	@Test
	public void rateOpensTheMarketOnlyWhenAnAppAnswers() throws Exception {
		WebActivity activity = WebScreenTest.open("settings", "{}", false);
		// With nothing registered to answer the market URI, rate starts nothing; once a resolve
		// entry is added, it starts the view intent for this package.
		velvelor(activity).rate();
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=hr.velvelor"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		velvelor(activity).rate();
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void settingsListTicketsWithCompleteData() {
		tickets.createTicket("c1", true, TICKET_DATA);
		// c2's data has a code but no game name, date or round, so only c1 gets a row in the
		// container.
		tickets.createTicket("c2", true, "{\"code\":\"AB2\"}");
		ViewGroup container = (ViewGroup) settings().findViewById(R.id.ticket_container);
		assertEquals(1, container.getChildCount());
		// Title is game name and round, summary is date and code, each pair joined by a comma and
		// a space.
		assertEquals("G, 7", ((TextView) container.getChildAt(0).findViewById(R.id.ticket_title)).getText().toString());
		assertEquals("D, AB1", ((TextView) container.getChildAt(0).findViewById(R.id.ticket_summary)).getText().toString());
	}

	@Test
	public void checkboxesStoreTheirPreferenceAndChannels() throws Exception {
		tickets.createTicket("c1", true, TICKET_DATA);
		SettingsActivity activity = settings();
		int[] boxes = { R.id.payment_reminder_checkbox, R.id.round_results_checkbox, R.id.ticket_results_checkbox };
		int[] keys = { R.string.pref_payment_reminder, R.string.pref_round_results, R.string.pref_ticket_results };
		// The ticket-results channel ends in c1, the seeded ticket's channel; the other two are
		// fixed strings.
		String[] channels = { "round-purchase-reminder-prod-90", "game-result-prod-90", "ticket-prodc1" };
		for (int i = 0; i < boxes.length; i++) {
			// Each box is clicked on then off, and both the preference and the channel must follow
			// each click.
			activity.findViewById(boxes[i]).performClick();
			assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(keys[i]), false));
			assertChannel(channels[i], true);
			activity.findViewById(boxes[i]).performClick();
			assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(keys[i]), true));
			assertChannel(channels[i], false);
		}
	}

	@Test
	public void deleteAsksThenRemovesTheRowTicketAndChannel() throws Exception {
		tickets.createTicket("c1", true, TICKET_DATA);
		SettingsActivity activity = settings();
		// Subscribe the ticket's channel first so the delete can be seen removing it.
		activity.findViewById(R.id.ticket_results_checkbox).performClick();
		assertChannel("ticket-prodc1", true);

		activity.findViewById(R.id.delete_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation formats delete_ticket_text with game name, code, round and date from
		// the data, and the row must still be there until it is confirmed.
		assertEquals(activity.getString(R.string.delete_ticket_text, "G", "AB1", "7", "D"),
				shadowOf(dialog).getMessage().toString());
		assertEquals(1, tickets.getAllTickets().size());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so work posted after the positive click runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ticket_container)).getChildCount());
		assertEquals(0, tickets.getAllTickets().size());
		assertChannel("ticket-prodc1", false);
	}

	@Test
	public void addTicketScansAndRunsMirkoWithTheCode() throws Exception {
		SettingsActivity activity = settings();
		activity.findViewById(R.id.add_ticket).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// A support fragment's startActivityForResult goes through the activity with the
		// fragment's index in the upper 16 bits, so the low 16 bits hold the fragment's own
		// request code, 0 here.
		assertEquals(0, scan.requestCode & 0xffff);

		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AB1"));
		// m_webView is private, so reflection reads it from the fragment found by its tag.
		Field field = SettingsFragment.class.getDeclaredField("m_webView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG));
		// After the scan the fragment loads page text with the assets web folder as base URL, so a
		// relative reference like app.js resolves there.
		assertEquals("file:///android_asset/web/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("app.js"));

		((JsScreen) shadowOf(webView).getJavascriptInterface(JsScreen.JS_OBJECT_NAME)).params("show");
		// params calls the named function with the scanned code in a JSON object.
		assertEquals("javascript: show({\"code\":\"AB1\"})", shadowOf(webView).getLastLoadedUrl());
	}
}
