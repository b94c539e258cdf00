/*
 * Shows saved scanned tickets and three notification checkboxes, storing each checkbox in default
 * shared preferences and in a matching Parse push channel. Tickets are loaded from
 * TicketDataSource once in onCreate and drawn as rows in onViewCreated. That same list drives
 * per-ticket channel changes and deletions, and the data source stays open until onDestroy. Adding
 * a ticket launches the ZXing CaptureActivity, whose result goes to a hidden WebView running
 * mirko.html with native JavaScript bridges.
 */
package hr.velvelor.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.zxing.client.android.CaptureActivity;
import com.parse.ParsePush;

import hr.velvelor.R;
import hr.velvelor.db.TicketDataSource;
import hr.velvelor.js.impl.HttpClient;
import hr.velvelor.js.impl.Velvelor;
import hr.velvelor.js.impl.Screen;
import hr.velvelor.js.impl.SimpleAlertDialog;
import hr.velvelor.js.impl.SimpleShare;
import hr.velvelor.model.Ticket;
import hr.velvelor.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends RoboSherlockFragment implements
		CompoundButton.OnCheckedChangeListener {

	public static final String TAG = SettingsFragment.class.getSimpleName();

	@InjectView(R.id.add_ticket)
	private TextView addTicket;
	@InjectView(R.id.payment_reminder_checkbox)
	private CheckBox paymentReminder;
	@InjectView(R.id.ticket_container)
	private ViewGroup ticketContainer;
	@InjectView(R.id.ticket_results_checkbox)
	private CheckBox ticketResults;
	@InjectView(R.id.round_results_checkbox)
	private CheckBox roundResults;
	/**
	 * Opened in onCreate and closed in onDestroy, and every database call in between goes through
	 * it.
	 */
	private TicketDataSource dataSource;
	/**
	 * This is a snapshot taken in onCreate: deletions remove from it, and the ticket-results
	 * checkbox iterates it to pick channels.
	 */
	private List<Ticket> tickets;
	private static final String ASSETS_PATH = "file:///android_asset/";
	private static final String WEB = "web/";
	private static final String MIME_TYPE_HTML = "text/html";
	private static final String ENCODING = "utf-8";
	private WebView m_webView;
	/**
	 * Calls window.onscreenready only if the page defines it, so a page without the hook loads
	 * without a script error.
	 */
	private static final String ACTIVATE_JAVASCRIPT = "javascript:if (window.onscreenready) { window.onscreenready(); }";

	/**
	 * Every ticket's data must contain all of these JSON keys, or createTicketView drops its row.
	 */
	private static final String GAME_NAME = "game_name";
	private static final String GAME_CODE = "code";
	private static final String GAME_DATE = "date";
	private static final String GAME_ROUND = "round";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataSource = new TicketDataSource(getActivity());
		dataSource.open();
		tickets = dataSource.getAllTickets();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		for (Ticket ticket : tickets) {
			View v = createTicketView(ticket);
			// createTicketView returns null for a ticket whose data is not valid JSON with all
			// four keys, and that ticket is simply not shown.
			if (v != null) {
				ticketContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}

		addTicket.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// onActivityResult below checks for request code 0, and the result reaches this
				// fragment because the fragment started the activity.
				startActivityForResult(intent, 0);
			}
		});

		// With no tickets the add row loses its background drawable, the same as after the last
		// ticket is deleted.
		if (tickets.size() == 0) {
			addTicket.setBackgroundDrawable(null);
		}

		paymentReminder.setChecked(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(
						getString(R.string.pref_payment_reminder), false));

		ticketResults.setChecked(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(
						getString(R.string.pref_ticket_results), false));

		roundResults.setChecked(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(
						getString(R.string.pref_round_results), false));

		// Listeners are attached after the initial setChecked calls, so restoring saved values
		// neither rewrites preferences nor changes subscriptions.
		paymentReminder.setOnCheckedChangeListener(this);
		ticketResults.setOnCheckedChangeListener(this);
		roundResults.setOnCheckedChangeListener(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			// A cancelled scan does nothing.
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");

				// A new WebView is built on every successful scan and is not added to any layout
				// here. It runs mirko.html with the scanned code available through NativeScreen.
				m_webView = new WebView(getActivity());
				WebSettings settings = m_webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAppCacheEnabled(true);
				settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

				JSONObject data = new JSONObject();
				try {
					// If put fails, the error is logged and data stays an empty object, which is
					// still passed to Screen.
					data.put("code", contents);
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}

				final Context context = this.getActivity();
				// Each object is exposed to page JavaScript under the given global name, and only
				// Screen receives the JSON holding the scanned code.
				m_webView.addJavascriptInterface(new Velvelor(context,
						m_webView), "NativeVelvelor");
				m_webView.addJavascriptInterface(new HttpClient(context,
						m_webView), "NativeHttpClient");
				m_webView.addJavascriptInterface(new SimpleAlertDialog(context,
						m_webView), "NativeAlert");
				m_webView.addJavascriptInterface(new SimpleShare(context),
						"NativeShare");
				m_webView
						.addJavascriptInterface(
								new Screen(context, m_webView, data),
								"NativeScreen");

				m_webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage cm) {
						String message = String.format("%s - %s:%d",
								cm.message(), cm.sourceId(), cm.lineNumber());
						switch (cm.messageLevel()) {
						case DEBUG:
							Log.d(TAG, message);
							break;
						case ERROR:
							Log.e(TAG, message);
							break;
						case WARNING:
							Log.w(TAG, message);
							break;
						default:
							Log.i(TAG, message);
							break;
						}
						return true;
					}
				});
				m_webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView webView, String url) {
						// The hook runs after every finished load and the view is then hidden;
						// webView and m_webView are the same instance here.
						webView.loadUrl(ACTIVATE_JAVASCRIPT);

						m_webView.setVisibility(View.GONE);
					}

				});
				String html = Utils.getHtmlFromAssetsWebFolder("mirko.html",
						getActivity());
				// The assets web folder is the base URL, so relative links in mirko.html resolve
				// to files under assets/web.
				m_webView.loadDataWithBaseURL(ASSETS_PATH + WEB, html,
						MIME_TYPE_HTML, ENCODING, "");
			}
		}
	}

	/**
	 * Adds only a row view: neither the tickets list nor the database changes here, and a ticket
	 * with bad data adds nothing.
	 */
	public void addPreference(Ticket ticket) {
		Log.d("Settings", "adding pref: " + ticket.getTicketCode());
		View v = createTicketView(ticket);
		if (v != null) {
			ticketContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
	}

	private View createTicketView(final Ticket ticket) {
		// The row is inflated against ticketContainer for its layout parameters but is attached by
		// the caller.
		View v = getLayoutInflater(getArguments()).inflate(R.layout.ticket,
				ticketContainer, false);

		try {
			// getString throws when a key is missing, so any absent field sends control to the
			// catch below.
			JSONObject data = new JSONObject(ticket.getData());

			final String gameName = data.getString(GAME_NAME);
			final String code = data.getString(GAME_CODE);
			final String date = data.getString(GAME_DATE);
			final String round = data.getString(GAME_ROUND);

			// For data with game_name G, code AB1, date D and round 7, the title is "G, 7" and the
			// summary is "D, AB1".
			String title = gameName + ", " + round;
			String subtitle = date + ", " + code;

			((TextView) v.findViewById(R.id.ticket_title)).setText(title);
			((TextView) v.findViewById(R.id.ticket_summary)).setText(subtitle);

			// Captured so the confirm handler removes the whole row; inside onClick, v is the
			// clicked delete icon, which shadows this variable.
			final View view = v;

			v.findViewById(R.id.delete_button)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							// delete_ticket_text receives its arguments in the order game name,
							// code, round, date.
							String message = String.format(
									getString(R.string.delete_ticket_text),
									gameName, code, round, date);
							builder.setMessage(message);

							builder.setPositiveButton(getString(R.string.da),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.d(TAG, "da");

											// Deletion goes in this order: database row, in-memory
											// list, row view, then the ticket's push channel,
											// which is dropped whether or not ticket results were
											// enabled.
											dataSource.deleteTicket(ticket);
											tickets.remove(ticket);
											if (tickets.size() == 0) {
												addTicket
														.setBackgroundDrawable(null);
											}

											ticketContainer.removeView(view);
											ticketContainer.invalidate();
											Log.d("Settings", "Unsubscribing from: ticket-prod"
													+ ticket.getTicketCode());
											ParsePush.unsubscribeInBackground("ticket-prod"
													+ ticket.getTicketCode());
										}

									});

							builder.setNegativeButton(getString(R.string.ne),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.d(TAG, "ne");
										}
									});

							builder.create().show();
						}

					});

		} catch (Exception e) {
			// Any exception while parsing or binding yields null, so callers skip the ticket
			// instead of crashing.
			Log.e(TAG, e.getMessage());
			v = null;
		}

		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox commits its preference and then changes its fixed push channel
		// subscription.
		if (buttonView == paymentReminder) {
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
					.putBoolean(getString(R.string.pref_payment_reminder), isChecked)
					.commit();

			if (isChecked) {
				Log.d("Settings", "Subscribing to: round-purchase-reminder-prod-90");
				ParsePush.subscribeInBackground("round-purchase-reminder-prod-90");
			} else {
				Log.d("Settings", "Unsubscribing from: round-purchase-reminder-prod-90");
				ParsePush.unsubscribeInBackground("round-purchase-reminder-prod-90");
			}

		} else if (buttonView == roundResults) {
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
					.putBoolean(getString(R.string.pref_round_results), isChecked)
					.commit();
			
			if (isChecked) {
				Log.d("Settings", "Subscribing to: game-result-prod-90");
				ParsePush.subscribeInBackground("game-result-prod-90");
			} else {
				Log.d("Settings", "Unsubscribing from: game-result-prod-90");
				ParsePush.unsubscribeInBackground("game-result-prod-90");
			}

		} else if (buttonView == ticketResults) {
			// Ticket results map to one channel per loaded ticket; for example, code 123 gives
			// ticket-prod123 with no separator.
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
					.putBoolean(getString(R.string.pref_ticket_results),
							isChecked).commit();
			
			// With an empty ticket list only the preference changes.
			for (Ticket ticket : tickets) {
				if (isChecked) {
					Log.d("Settings", "Subscribing to: ticket-prod" + ticket.getTicketCode());
					ParsePush.subscribeInBackground("ticket-prod" + ticket.getTicketCode());
				} else {
					Log.d("Settings", "Unsubscribing from: ticket-prod" + ticket.getTicketCode());
					ParsePush.unsubscribeInBackground("ticket-prod" + ticket.getTicketCode());
				}
			}
		}
	}
	
	@Override
	public void onDestroy() 
	{
		// The data source must not be used after this point.
		dataSource.close();
		
		super.onDestroy();
	}
}
