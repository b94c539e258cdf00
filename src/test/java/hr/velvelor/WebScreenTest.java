/*
 * Robolectric tests that drive WebActivity through its WebView and JavaScript bridges, checking
 * the pages it loads, the intents it starts and the dialogs it shows. Each test builds fresh
 * activities with open() and then uses webView, bridge and lastUrl to call bridge objects directly
 * and to read the last URL the WebView loaded. Native-to-page calls show up only as that URL, so
 * each check reads it right after the action that caused it. Work posted to the main looper needs
 * an explicit idle before its effects can be asserted.
 */
package hr.velvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.client.android.CaptureActivity;

import hr.velvelor.activity.DetailActivity;
import hr.velvelor.activity.MainActivity;
import hr.velvelor.activity.SettingsActivity;
import hr.velvelor.activity.WebActivity;
import hr.velvelor.fragment.WebViewFragment;
import hr.velvelor.js.JsAlert;
import hr.velvelor.js.JsHttpClient;
import hr.velvelor.js.JsPager;
import hr.velvelor.js.JsProgressIndicator;
import hr.velvelor.js.JsScreen;
import hr.velvelor.js.JsShare;
import hr.velvelor.js.JsVelvelor;
import hr.velvelor.js.impl.Screen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies the Android framework and its shadows, so activities, menus,
 * dialogs and toasts run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

	/**
	 * The mail, site and share checks read started intents from this application's shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Launches WebActivity with the extras that Screen gives it. */
	static WebActivity open(String screenId, String params, boolean refreshable) throws Exception {
		// new JSONObject throws on malformed params, which is why callers declare Exception;
		// optString lets params without a title still produce a page_title extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("screenId", screenId).putExtra("params", params)
				.putExtra("page_title", new JSONObject(params).optString("title"));
		// The refreshable extra is put only when true, and readers default it to false, so absent
		// and false behave alike.
		if (refreshable) {
			intent.putExtra("refreshable", true);
		}
		// setup() takes the activity through create, start and resume, so the fragment and WebView
		// exist and the first page has already been requested.
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	static Object bridge(Activity activity, String name) {
		// Returns the object registered under that JavaScript name, or null when nothing was
		// registered, which the loop in the first test checks for.
		return shadowOf(webView(activity)).getJavascriptInterface(name);
	}

	static String lastUrl(Activity activity) {
		// Every loadUrl replaces this value, so a later page load or bridge callback hides earlier
		// ones.
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void screenLoadsItsPageWithAllBridges() throws Exception {
		WebActivity games = open("games", "{\"title\":\"Igre\"}", false);
		assertEquals("file:///android_asset/web/games.html", lastUrl(games));
		assertEquals("Igre", games.getTitle());
		for (String name : new String[] { JsVelvelor.JS_OBJECT_NAME, JsHttpClient.JS_OBJECT_NAME,
				JsAlert.JS_OBJECT_NAME, JsShare.JS_OBJECT_NAME, JsScreen.JS_OBJECT_NAME,
				JsPager.JS_OBJECT_NAME, JsProgressIndicator.JS_OBJECT_NAME }) {
			assertNotNull(name, bridge(games, name));
		}
		// open throws if the asset is not packaged, so the test fails when the mapped page file is
		// missing.
		app.getAssets().open("web/games.html").close();

		// Simulates the page finishing; the client answers by loading a script that calls
		// window.onscreenready only if the page defines it.
		shadowOf(webView(games)).getWebViewClient().onPageFinished(webView(games), lastUrl(games));
		assertEquals("javascript:if (window.onscreenready) { window.onscreenready(); }", lastUrl(games));
		assertEquals(View.VISIBLE, webView(games).getVisibility());

		// Per this assertion, round-details has no page of its own and loads index.html.
		WebActivity game60 = open("round-details", "{\"gameId\":60}", false);
		assertEquals("file:///android_asset/web/index.html", lastUrl(game60));
		app.getAssets().open("web/index.html").close();
	}

	/** Builds the options menu as the window does, and returns it. */
	private static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// With FEATURE_OPTIONS_PANEL this reaches onCreateOptionsMenu, so the item visibility seen
		// here is what menu creation leaves.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void refreshItemShowsOnlyWhenRefreshableAndRefreshesThePage() throws Exception {
		WebActivity plain = open("check-status", "{}", false);
		assertFalse(optionsMenu(plain).findItem(R.id.menu_refresh).isVisible());

		WebActivity games = open("games", "{}", true);
		MenuItem refresh = optionsMenu(games).findItem(R.id.menu_refresh);
		assertTrue(refresh.isVisible());
		// True means the item was handled; the handler asks the page to refresh through a
		// javascript: URL.
		assertTrue(games.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh));
		assertEquals("javascript: app.refresh()", lastUrl(games));
	}

	@Test
	public void backKeyHidesTheScreenAndUpOrBackLeaveToMainActivityFromTheTaskRoot() throws Exception {
		WebActivity activity = open("games", "{}", false);
		// The fragment found under WebViewFragment.TAG is the key listener set on the WebView.
		View.OnKeyListener keys = (View.OnKeyListener) activity.getSupportFragmentManager()
				.findFragmentByTag(WebViewFragment.TAG);
		// Back is consumed and passed to the page, which is expected to call NativeScreen.hide();
		// the next line plays that part by calling hide directly.
		assertTrue(keys.onKey(webView(activity), KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript: NativeScreen.hide()", lastUrl(activity));
		((JsScreen) bridge(activity, JsScreen.JS_OBJECT_NAME)).hide();
		assertTrue(activity.isFinishing());

		WebActivity root = open("games", "{}", false);
		// As task root, up finishes the activity and also starts MainActivity.
		shadowOf(root).setIsTaskRoot(true);
		assertTrue(shadowOf(root).clickMenuItem(android.R.id.home));
		assertTrue(root.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(root).getNextStartedActivity().getComponent().getClassName());

		WebActivity inner = open("games", "{}", false);
		// When not task root, back only finishes, and no activity is started.
		shadowOf(inner).setIsTaskRoot(false);
		inner.onBackPressed();
		assertTrue(inner.isFinishing());
		assertNull(shadowOf(inner).getNextStartedActivity());
	}

	@Test
	public void phoneMailAndSiteLinksStartTheirIntents() throws Exception {
		WebActivity activity = open("games", "{}", false);
		WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
		ShadowActivity shadow = shadowOf(activity);

		// The dial intent is read from the activity's shadow, while the mail and site intents
		// below are read from the application's shadow.
		assertTrue(client.shouldOverrideUrlLoading(webView(activity), "tel:012345"));
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:012345", dial.getDataString());

		// The space after mailto: is not kept: the first EXTRA_EMAIL entry is the bare address.
		assertTrue(client.shouldOverrideUrlLoading(webView(activity), "mailto: info@igre.example"));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@igre.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Both http and https links leave the WebView and open as ACTION_VIEW with the link as
		// data.
		assertTrue(client.shouldOverrideUrlLoading(webView(activity), "http://www.samplecompany.example/a"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(webView(activity), "https://igre.example/pravila"));
		assertEquals("https://igre.example/pravila", shadowOf(app).getNextStartedActivity().getDataString());

		// false lets the WebView load asset pages itself, so no intent is recorded.
		assertFalse(client.shouldOverrideUrlLoading(webView(activity), "file:///android_asset/web/games.html"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void alertShareAndProgressBridgesDriveTheirViews() throws Exception {
		WebActivity activity = open("games", "{}", false);

		((JsAlert) bridge(activity, JsAlert.JS_OBJECT_NAME)).show("{\"title\":\"Naslov\",\"text\":\"Tekst\"}", "done");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tekst", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The callback is posted to the main looper, so the URL changes only after idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript: done()", lastUrl(activity));

		((JsShare) bridge(activity, JsShare.JS_OBJECT_NAME)).share("{\"title\":\"Naslov\",\"text\":\"Tekst\"}");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Naslov", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Tekst", send.getStringExtra(Intent.EXTRA_TEXT));

		JsProgressIndicator progress = (JsProgressIndicator) bridge(activity, JsProgressIndicator.JS_OBJECT_NAME);
		progress.show();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog lives in a DialogFragment tagged pdf.
		DialogFragment pdf = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pdf");
		assertTrue(pdf.getDialog().isShowing());
		progress.hide();
		shadowOf(Looper.getMainLooper()).idle();
		// After hide the dialog may be gone or merely dismissed; either passes.
		assertFalse(pdf.getDialog() != null && pdf.getDialog().isShowing());

		// show and hide are queued back to back before the looper runs; after idle no pdf fragment
		// is left behind.
		progress.show();
		progress.hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pdf"));
	}

	@Test
	public void screenBridgeRoutesEachScreenIdAndHandsOutItsParams() throws Exception {
		WebActivity activity = open("games", "{\"title\":\"Igre\"}", false);
		JsScreen screen = (JsScreen) bridge(activity, JsScreen.JS_OBJECT_NAME);

		// params(name) calls the named page function with the screen's params plus its screenId.
		// The expected text goes through JSONObject.toString so its formatting matches, and the
		// key order title then screenId must match too.
		screen.params("show");
		assertEquals(new JSONObject("{\"title\":\"Igre\",\"screenId\":\"games\"}").toString(),
				lastUrl(activity).replace("javascript: show(", "").replaceFirst("\\)$", ""));

		// A web screen opens another WebActivity with screenId, page_title and, for games,
		// refreshable set.
		screen.show("{\"screenId\":\"games\",\"title\":\"Igre\"}");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("games", web.getStringExtra("screenId"));
		assertEquals("Igre", web.getStringExtra("page_title"));
		assertTrue(web.getBooleanExtra("refreshable", false));

		screen.show("{\"screenId\":\"settings\"}");
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// page becomes the int extra currentRound and gameRounds is passed on as the string extra
		// rs.
		screen.show("{\"screenId\":\"round-details\",\"page\":2,\"gameRounds\":[1,2,3]}");
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("currentRound", 0));
		assertEquals("[1,2,3]", detail.getStringExtra("rs"));

		screen.hide();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scannerOpensOnlyWithACameraAndItsResultReopensSettings() throws Exception {
		// No camera feature is declared yet, so add-new-ticket only shows a toast and starts
		// nothing for result.
		WebActivity activity = open("settings", "{}", false);
		JsScreen screen = (JsScreen) bridge(activity, JsScreen.JS_OBJECT_NAME);

		screen.show("{\"screenId\":\"add-new-ticket\"}");
		assertEquals("Kamera nije dostupna.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		screen.show("{\"screenId\":\"ticket-barcode\"}");
		// Each getNextStartedActivityForResult call consumes one entry, so these three checks read
		// the three requests in order. A bare ticket-barcode uses BARCODE_SCANNING_CODE, and one
		// with nextScreenId uses ADD_NEW_TICKET.
		assertEquals(Screen.BARCODE_SCANNING_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		screen.show("{\"screenId\":\"ticket-barcode\",\"nextScreenId\":\"settings\"}");
		assertEquals(Screen.ADD_NEW_TICKET, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		screen.show("{\"screenId\":\"add-new-ticket\"}");
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(Screen.ADD_NEW_TICKET, scan.requestCode);

		// Delivers an OK result with SCAN_RESULT AB1 to the ADD_NEW_TICKET request. The activity
		// then opens the settings screen with a code field AB1 in its params and finishes itself.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AB1"));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("settings", settings.getStringExtra("screenId"));
		assertTrue(settings.getStringExtra("params").contains("\"code\":\"AB1\""));
		assertTrue(activity.isFinishing());
	}
}
