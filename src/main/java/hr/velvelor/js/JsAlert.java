/*
 * Bridge object exposed to page scripts as NativeAlert for showing an alert. The string forms
 * parse a JSON string with "title" and "text" keys and pass the values to the abstract
 * three-argument show, which subclasses implement. A missing key becomes an empty string, and
 * malformed JSON is logged and never reaches the subclass.
 */
package hr.velvelor.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsAlert {

    public static final String TAG = JsAlert.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativeAlert";

    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String CALLBACK = "callback";

    @JavascriptInterface
    public void show(String object) {

        final JSONObject data;

        try {
            data = new JSONObject(object);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        // Without a callback argument, the subclass receives null as the callback.
        show(data.optString(TITLE), data.optString(TEXT), null);

    }

    @JavascriptInterface
    public void show(String object, String callback) {

        final JSONObject data;

        try {
            data = new JSONObject(object);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        show(data.optString(TITLE), data.optString(TEXT), callback); 
    }

    /**
     * Also callable from JavaScript directly with three arguments, without going through JSON.
     */
    @JavascriptInterface
    public abstract void show(String title, String text, String callback);
}
