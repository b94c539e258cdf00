package hr.velvelor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseReset;

/**
 * Robolectric picks this over VelvelorApplication. It grants the manifest's permissions, as an
 * install does, and resets Parse before the real set-up.
 */
public class TestVelvelorApplication extends VelvelorApplication {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		ParseReset.destroy();
		super.onCreate();
	}
}
