/*
 * Lets page script open the system share chooser for plain text, using the title both as the
 * message subject and as the chooser's heading.
 */
package hr.velvelor.js.impl;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import hr.velvelor.js.JsShare;

public class SimpleShare extends JsShare {

	private final Context context;

	public SimpleShare(Context context) {
		this.context = context;
	}

	@Override
	@JavascriptInterface
	public void share(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
