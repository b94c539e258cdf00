/*
 * Lets page script page through a DetailActivity. Each call hops from the JavaScript bridge thread
 * to the UI thread and asks the activity for its next or previous page.
 */
package hr.velvelor.js.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import hr.velvelor.activity.DetailActivity;
import hr.velvelor.js.JsPager;

public class Pager extends JsPager {

	public String TAG = Pager.class.getSimpleName();

	private final Context context;
	private final WebView webView;

	public Pager(Context context, WebView webview) {
		this.context = context;
		this.webView = webview;
	}

    @Override
    @JavascriptInterface
    public void showNextPage() {

		try {
			Log.d(TAG, "next round");
			// In any other activity the call is ignored, and the exception handler below only
			// logs, so the page never learns of a failure.
			if(context instanceof DetailActivity){
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((DetailActivity) context).showNext();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    @JavascriptInterface
    public void showPreviousPage() {

		try {
			Log.d(TAG, "previous round");
			if(context instanceof DetailActivity){
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((DetailActivity) context).showPrevious();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
