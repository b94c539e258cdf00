/*
 * Native alert for page script: a JavaScript call shows a dialog with the given title and text,
 * and OK calls a named function back in the same WebView.
 */
package hr.velvelor.js.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import hr.velvelor.js.JsAlert;

public class SimpleAlertDialog extends JsAlert {

	private final Context context;
	private final WebView webView;

	public SimpleAlertDialog(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * Called from page script on a WebView thread, so the dialog is posted to the UI thread;
	 * context must be an Activity or the cast throws.
	 */
	@Override
	@JavascriptInterface
	public void show(final String title, final String text, final String callback) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(text)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK runs the page's callback, when one was given.
								if (!TextUtils.isEmpty(callback)) {
									// The callback is a function name, called with no arguments:
									// "onOk" becomes the URL javascript: onOk().
									webView.loadUrl(String.format("javascript: %s()", callback));
								}
							}
						}).show();
			}
		});
	}
}
