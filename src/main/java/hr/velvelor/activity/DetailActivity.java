/*
 * Shows one WebViewFragment per round of the rs extra in a ViewPager, starting at currentRound.
 * Each page gets the screenId and params extras, with page set to its round's index.
 */
package hr.velvelor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import hr.velvelor.R;
import hr.velvelor.fragment.WebViewFragment;
import hr.velvelor.js.impl.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends UpActivity {

	public static final String TAG = DetailActivity.class.getSimpleName();

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String screenId = getIntent().getStringExtra(Screen.SCREEN_ID);
		final String params = getIntent().getStringExtra("params");
		int rounds = 0;
		try {
			rounds = new JSONArray(getIntent().getStringExtra("rs")).length();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		final int count = rounds;

		pager = new ViewPager(this);
		pager.setId(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				arguments.putString(Screen.SCREEN_ID, screenId);
				try {
					arguments.putString("params", new JSONObject(params).put("page", position).toString());
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				WebViewFragment webViewFragment = new WebViewFragment();
				webViewFragment.setArguments(arguments);
				return webViewFragment;
			}
		});
		setContentView(pager);
		pager.setCurrentItem(getIntent().getIntExtra("currentRound", 0));
	}

	/**
	 * ViewPager keeps the index within its pages, so both stop at the ends.
	 */
	public void showNext() {
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	public void showPrevious() {
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
}
