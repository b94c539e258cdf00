/*
 * Abstract bridge exposed to page scripts as NativePager, with previous-page and next-page calls
 * implemented by subclasses.
 */
package hr.velvelor.js;

import android.webkit.JavascriptInterface;

public abstract class JsPager {

    public static final String TAG = JsPager.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativePager";

    @JavascriptInterface
    public abstract void showPreviousPage();

    @JavascriptInterface
    public abstract void showNextPage();

}
