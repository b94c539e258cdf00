/*
 * Bridge object exposed to page scripts as NativeVelvelor for channel subscriptions, rating and an
 * app id, all implemented by subclasses. Only subscribe has a string form, which parses its JSON
 * payload before passing it on with the channel; malformed JSON is logged and the subscription is
 * not made.
 */
package hr.velvelor.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsVelvelor {

    public static final String TAG = JsVelvelor.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativeVelvelor";

    @JavascriptInterface
    public void subscribe(String channel, String object) {

        final JSONObject data;

        try {
            data = new JSONObject(object);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        // The channel string goes through unchanged; only the payload is parsed.
        subscribe(channel, data);
    }

    @JavascriptInterface
    public abstract void subscribe(String channel, JSONObject data);

    @JavascriptInterface
    public abstract void subscriptions(String key);

    /**
     * Takes only the channel name; no payload is needed.
     */
    @JavascriptInterface
    public abstract void unsubscribe(String channel);

    @JavascriptInterface
    public abstract void rate();

    @JavascriptInterface
    public abstract void appId(String str);
}
