/*
 * Forwards the page's show and hide calls for a progress indicator to the supplied listener,
 * running it on the activity's UI thread because JavaScript interface calls arrive on a background
 * thread.
 */
package hr.velvelor.js.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import hr.velvelor.js.JsProgressIndicator;

public class ProgressIndicator extends JsProgressIndicator {

	public static interface ProgressIndicatorListener {
		public void show();

		public void hide();
	}

	private ProgressIndicatorListener listener;
	private Context context;

	public ProgressIndicator(ProgressIndicatorListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	@JavascriptInterface
	public void show() {
		// If the context is not an Activity the cast throws; the error is logged and the listener
		// is not called.
		try {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.show();
				}
			});
		} catch (Exception e) {
			Log.e("ERR", e.getMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void hide() {
		try {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.hide();
				}
			});
		} catch (Exception e) {
			Log.e("ERR", e.getMessage());
		}
	}

}
