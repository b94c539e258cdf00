/*
 * Abstract bridge exposed as NativeProgressIndicator whose show and hide calls, in the host
 * fragment, open and close its progress dialog.
 */
package hr.velvelor.js;

import android.webkit.JavascriptInterface;

public abstract class JsProgressIndicator {

    public static final String TAG = JsProgressIndicator.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativeProgressIndicator";

    @JavascriptInterface
    public abstract void show();

    @JavascriptInterface
    public abstract void hide();
}
