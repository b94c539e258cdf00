/*
 * The launcher. Until the walkthrough has been shown it opens the walkthrough instead. Otherwise
 * it lists the MenuItem values, and a click navigates through the Screen bridge. A scan started
 * for CHECK_STATUS comes back here and opens the check-status screen with the code.
 */
package hr.velvelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockListActivity;

import hr.velvelor.R;
import hr.velvelor.adapter.MenuAdapter;
import hr.velvelor.js.impl.Screen;
import hr.velvelor.model.MenuItem;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RoboSherlockListActivity {

	public static final String TAG = MainActivity.class.getSimpleName();

	private Screen screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("walkthrough_showed", false)) {
			startActivity(new Intent(this, WalkthroughActivity.class));
			finish();
			return;
		}

		screen = new Screen(this, null);
		setListAdapter(new MenuAdapter(this, Arrays.asList(MenuItem.values())));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MenuItem item = MenuItem.from((int) id);
		if (item == MenuItem.RESULTS) {
			show("games", getString(item.title), null);
		} else if (item == MenuItem.CHECK_STATUS) {
			show("ticket-barcode", null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == Screen.BARCODE_SCANNING_CODE && resultCode == RESULT_OK) {
			show("check-status", getString(R.string.sidemenu_check_status_title),
					intent.getStringExtra("SCAN_RESULT"));
		}
	}

	/**
	 * A null title or code is left out of the params.
	 */
	private void show(String screenId, String title, String code) {
		try {
			JSONObject params = new JSONObject();
			params.put(Screen.SCREEN_ID, screenId);
			params.put(Screen.TITLE, title);
			params.put("code", code);
			screen.show(params);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
