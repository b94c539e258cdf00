/*
 * Checks that the app starts through its real entry points: the running Application is of the
 * app's class, and the manifest's launcher intent, with the walkthrough marked shown, lands on a
 * MainActivity that stays open.
 */
package hr.velvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import hr.velvelor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensMainActivityThroughTheApplication() throws Exception {
		// Robolectric runs TestVelvelorApplication, a subclass, which still passes this instanceof
		// check.
		assertTrue(RuntimeEnvironment.getApplication() instanceof VelvelorApplication);
		// Written before launch so MainActivity doesn't redirect to the walkthrough and finish.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("walkthrough_showed", true).commit();

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("hr.velvelor");
		// The class comes from the launch intent rather than being named, so the manifest's
		// launcher entry is what gets tested.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(MainActivity.class, activity.getClass());
		assertFalse(activity.isFinishing());
	}
}
