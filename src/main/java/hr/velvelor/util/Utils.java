/*
 * Static helpers for reading bundled web assets as text, checking whether a network is connected
 * and reading the app's version name.
 */
package hr.velvelor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Utils {

	public static final String TAG = Utils.class.getSimpleName();

	/**
	 * Returns assets/web/name as a string, or null when it can't be read.
	 */
	public static String getHtmlFromAssetsWebFolder(String name, Context context) {
		try {
			InputStream in = context.getAssets().open("web/" + name);
			// The \A delimiter matches only at the start of input, so one next() returns the whole
			// file; an empty file has no token, hence the empty string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String html = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return html;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, as does a network that exists but
		// isn't connected.
		return info != null && info.isConnected();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
