/*
 * Hosts SettingsFragment, with this activity's intent extras as its arguments.
 */
package hr.velvelor.activity;

import android.os.Bundle;

import hr.velvelor.fragment.SettingsFragment;

/**
 * Reads nothing from savedInstanceState itself; the extras passed on at 212 are whatever intent
 * started it, possibly none.
 */
public class SettingsActivity extends UpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start, since after a restore the fragment manager already holds the
		// restored SettingsFragment and adding another would stack a second copy.
		if (savedInstanceState == null) {
			SettingsFragment settingsFragment = new SettingsFragment();
			settingsFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, settingsFragment, SettingsFragment.TAG).commit();
		}
	}
}
