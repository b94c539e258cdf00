/*
 * Bridge object exposed to page scripts as NativeScreen for showing and hiding screens and passing
 * screen parameters. show parses a JSON string and passes the object to the abstract form;
 * malformed JSON is logged and the call is dropped. The host fragment calls NativeScreen.hide()
 * from the page when Back is pressed.
 */
package hr.velvelor.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsScreen {

    public static final String TAG = JsScreen.class.getSimpleName();

    public static final String JS_OBJECT_NAME = "NativeScreen";

    /**
     * Public key names, e.g. "title" and "screenId", that subclasses read from the JSON passed to
     * show.
     */
    public static final String TITLE = "title";

    public static final String SCREEN_ID = "screenId";

    @JavascriptInterface
    public void show(String jsonParams) {

        final JSONObject data;

        try {
            data = new JSONObject(jsonParams);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        show(data);
    }

    @JavascriptInterface
    public abstract void show(JSONObject jsonParams);

    @JavascriptInterface
    public abstract void hide();

    @JavascriptInterface
    public abstract void params(String jsonParams);
}
