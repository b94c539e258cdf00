/*
 * The first-run walkthrough: one WalkthroughFragment per wlk_titles entry in a ViewPager.
 */
package hr.velvelor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import hr.velvelor.R;
import hr.velvelor.fragment.WalkthroughFragment;

public class WalkthroughActivity extends RoboSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The page count follows the length of the wlk_titles array, so adding or removing a title
		// there changes how many pages the walkthrough has.
		final int count = getResources().getStringArray(R.array.wlk_titles).length;
		ViewPager pager = new ViewPager(this);
		// FragmentPagerAdapter tags each page fragment with this container id and the position,
		// android:switcher:<id>:<position>, which is how the tests find a page.
		pager.setId(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				// Each page receives only its index, under the position key.
				arguments.putInt("position", position);
				WalkthroughFragment walkthroughFragment = new WalkthroughFragment();
				walkthroughFragment.setArguments(arguments);
				return walkthroughFragment;
			}
		});
		setContentView(pager);
	}
}
