/*
 * Bridge object exposed to page scripts as NativeShare; share parses a JSON string and passes its
 * "title" and "text" values to the abstract two-argument share. A missing key becomes an empty
 * string, and malformed JSON is logged and the call is dropped.
 */
package hr.velvelor.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsShare {

    public static final String TAG = JsShare.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativeShare";

    private static final String TITLE = "title";
    private static final String TEXT = "text";

    @JavascriptInterface
    public void share(String object) {

        final JSONObject data;

        try {
            data = new JSONObject(object);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        share(data.optString(TITLE), data.optString(TEXT));
    }

    /**
     * Also callable from JavaScript with two plain strings.
     */
    @JavascriptInterface
    public abstract void share(String title, String text);
}
