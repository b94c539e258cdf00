/*
 * Hosts one WebViewFragment that is built from this activity's intent extras. It handles scan
 * results, the optional refresh item, and back or up navigation. A successful scan reopens this
 * activity on the settings screen. Leaving goes through handleTaskRoot.
 */
package hr.velvelor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import hr.velvelor.R;
import hr.velvelor.fragment.WebViewFragment;
import hr.velvelor.js.impl.Screen;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends UpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewFragment webViewFragment = new WebViewFragment();
		webViewFragment.setArguments(getIntent().getExtras());
		// The fragment takes the launching intent's extras as its arguments, and it is added again
		// on every create, including re-creation.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, webViewFragment, WebViewFragment.TAG).commit();
	}
	
	/**
	 * Because super is not called, no fragment state is saved, so re-creation does not restore a
	 * copy underneath the fresh fragment that onCreate adds.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// NE MICATI !!!
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == Screen.ADD_NEW_TICKET) {
			if (resultCode == RESULT_OK) {
				// The scanned text becomes the code field of params, and finish() leaves only the
				// new settings instance on the stack.
				String contents = intent.getStringExtra("SCAN_RESULT");

				try {
					JSONObject params = new JSONObject();
					params.put("screenId", "settings");
					params.put("code", contents);
					params.put("title", "Obavijesti");

					Intent settings = new Intent(this, WebActivity.class);
					settings.putExtra("screenId", "settings");
					settings.putExtra("params", params.toString());
					settings.putExtra("page_title", "Obavijesti");
					startActivity(settings);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.option_menu, menu);
		// Refresh stays visible only when the launching intent set refreshable to true; a missing
		// extra counts as false.
		if (!this.getIntent().getBooleanExtra("refreshable", false)) {
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			handleTaskRoot();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	@Override
	public void onBackPressed() 
	{
		handleTaskRoot();
	}
	
	private void handleTaskRoot()
	{
		// If this is the task's only activity, MainActivity is started first so that finishing
		// does not leave the app.
		if (isTaskRoot()) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
	
}
