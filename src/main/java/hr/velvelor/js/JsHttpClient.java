/*
 * Bridge object exposed to page scripts as NativeHttpClient; execute parses the request as a JSON
 * string and passes it, with the JavaScript callback name, to the abstract JSON form. The public
 * key names describe the fields the request may carry, and malformed JSON is logged and dropped
 * without calling the subclass.
 */
package hr.velvelor.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsHttpClient {

    public static final String TAG = JsHttpClient.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativeHttpClient";

    public static final String URL = "url";
    public static final String DATA = "data";
    public static final String METHOD = "method";
    public static final String TIME_TO_LIVE = "timeToLive";

    /**
     * 2 * 60 * 1000 gives 120000, used as the time-to-live when a request gives none.
     */
    public static final long TIME_TO_LIVE_DEFAULT = 2 * 60 * 1000L;

    @JavascriptInterface
    public void execute(String object, String jsCallback) {

        final JSONObject data;

        try {
            data = new JSONObject(object);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        execute(data, jsCallback);

    }

    @JavascriptInterface
    public abstract void execute(JSONObject data, String jsCallback);
}
