/*
 * The app's Application: initializes Parse once, from the settings in resources.
 */
package hr.velvelor;

import android.app.Application;

import com.parse.Parse;

public class VelvelorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
