/*
 * Carries HTTP requests from page script to the network and back. execute reads the URL, method,
 * time-to-live and body from a JSON object and sends the request through the shared
 * AsyncHttpClient. A JavascriptResponseHandler then reports the outcome by loading a javascript:
 * URL that calls the page's named callback with the body and a status. GET bodies are kept in the
 * static CACHE, keyed by URL with an expiry time, so a repeat GET before expiry is answered from
 * memory. An offline GET is answered with status 700 and no body.
 */
package hr.velvelor.js.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import hr.velvelor.js.JsHttpClient;
import hr.velvelor.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpClient extends JsHttpClient {

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String HTTP_PUT = "PUT";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";
    public static final String HTTP_DELETE = "DELETE";

    private final WebView webView;
    private final Context context;
    /**
     * Static, yet replaced by every constructor call, so all instances send through the client
     * made by the most recent one.
     */
    private static AsyncHttpClient httpClient;
    /**
     * Shared by all instances and keyed by the exact URL string. A later cached response for the
     * same URL overwrites the entry, and expired entries stay in the map but fail
     * isCachedObjectValid.
     */
    public static HashMap<String, CachedObject> CACHE = new HashMap<String, HttpClient.CachedObject>();

    /**
     * One cached GET body; timestamp holds the expiry time (store time plus TTL), not the time it
     * was stored.
     */
    class CachedObject {
        String url;
        long timestamp;
        String content;
    }

    public HttpClient(final Context context, final WebView webView) {
        this.webView = webView;
        this.context = context;
        this.httpClient = new AsyncHttpClient();
    }

    @Override
    public void execute(JSONObject data, final String jsCallback) {
        if (data == null) {
            return;
        }

        String url = data.optString(URL);
        // A missing TTL or an explicit -1 keeps the default, while 0 turns caching off for this
        // request, both for reading and for storing.
        long timeToLive = TIME_TO_LIVE_DEFAULT;
        if(data.has(TIME_TO_LIVE) && data.optLong(TIME_TO_LIVE) != -1){
            timeToLive = data.optLong(TIME_TO_LIVE);
        }

        // An empty URL returns without calling the callback, so the page gets no reply.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String method = data.optString(METHOD, HTTP_GET);

        // Only the GET branch uses this handler. It carries the URL and TTL so a network response
        // is stored, while PUT and POST use handlers without a URL and are never cached.
        final AsyncHttpResponseHandler resHandler = new JavascriptResponseHandler(jsCallback, url, timeToLive);

        if (HTTP_GET.equalsIgnoreCase(method)) {
            CachedObject co = CACHE.get(url);
            // The entry must expire strictly after now. With a TTL of 60000 stored at time 1000
            // the expiry is 61000, so a GET at 30000 reuses it and one at 61000 goes to the
            // network.
            if(isCachedObjectValid(co, System.currentTimeMillis()) && timeToLive != 0){
                Log.i("HttpClient", "reusing cache!");
                try {
                    // Replayed through a handler without a URL, so the entry is not stored again
                    // and its expiry is not pushed back; status 0 reaches the page as 200.
                    new JavascriptResponseHandler(jsCallback).onSuccess(0, null, co.content.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // online check here
                if (!Utils.isOnline(context)) {
                    // A synthetic status 700 with no body, delivered on the calling thread. The
                    // null body skips caching, and the page receives null and 700.
                    resHandler.onSuccess(700, null, null);
                } else {
                    httpClient.get(url, null, resHandler);
                }
            }
        } else if (HTTP_PUT.equalsIgnoreCase(method)) {
            httpClient.put(null, url, new StringEntity(data.optString(DATA, ""), "UTF-8"), CONTENT_TYPE_JSON,
                    new JavascriptResponseHandler(jsCallback));
        } else if (HTTP_POST.equalsIgnoreCase(method)) {
            // The user agent is set on the shared client, so it stays in force for later requests
            // of every method.
            httpClient.setUserAgent("Android " + Utils.getAppVersion(context));

            StringEntity se = null;
            try {
                se = new StringEntity(data.optString(DATA, ""), CONTENT_TYPE_JSON, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            se.setContentType(new BasicHeader(CONTENT_TYPE, CONTENT_TYPE_JSON));
            se.setContentEncoding("json");
            httpClient.post(null, url, se, CONTENT_TYPE_JSON, new JavascriptResponseHandler(jsCallback));
        }  else {
            // quote turns the message into a JavaScript string literal, and this call runs on the
            // calling thread rather than being posted to the UI thread.
            webView.loadUrl("javascript:" + jsCallback + "(null, " + JSONObject.quote("Unsupported HTTP client method: " + method) + ");");
        }

    }

    class JavascriptResponseHandler extends AsyncHttpResponseHandler {
        private final String jsCallback;
        private final String url;
        private final long timeToLive;

        public JavascriptResponseHandler(final String callback) {
            jsCallback = callback;
            url = null;
            // The TTL is never read here, because a null URL skips caching.
            timeToLive = -1;
        }

        public JavascriptResponseHandler(final String callback, final String url, final long timeToLive){
            jsCallback = callback;
            this.url = url;
            this.timeToLive = timeToLive;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String content = null;
            try {
                // offline responses (700) arrive without a body
                if (responseBody != null) {
                    content = new String(responseBody, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(url != null && content != null){
                doCache(url, content, timeToLive);
            }
            final String responseContent = toJavascript(content);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any status other than 700 reaches the page as 200, so the real HTTP success
                    // code is not passed on.
                    if (statusCode == 700) {
                        webView.loadUrl(String.format("javascript: %s(%s, %s)", jsCallback, responseContent, "700"));
                    } else {
                        webView.loadUrl(String.format("javascript: %s(%s, %s)", jsCallback, responseContent, "200"));
                    }
                }
            });
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            error.printStackTrace();
            String content = null;
            try {
                if (responseBody != null) {
                    content = new String(responseBody, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Every failure reaches the page as 400 whatever the real status, with the error body
            // as content when there is one.
            final String responseContent = toJavascript(content);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        webView.loadUrl(String.format("javascript: %s(%s, %s)", jsCallback, responseContent, "400"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /** A JSON body is written out again as a value, any other body goes to the page as a string. */
    private static String toJavascript(String content) {
        if (content == null) {
            // String.format later renders this null as the JavaScript literal null.
            return null;
        }
        String value;
        try {
            // Only the first value is read. The body {"a":1} is re-serialized as an object and 42
            // stays a number. Plain text such as hello, which the tokenizer yields as a String, is
            // quoted as a whole.
            Object json = new JSONTokener(content).nextValue();
            value = json instanceof String ? JSONObject.quote(content) : String.valueOf(json);
        } catch (JSONException e) {
            value = JSONObject.quote(content);
        }
        // the WebView decodes percent escapes in a javascript: URL before it runs it
        return value.replace("%", "%25");
    }

    private void doCache(String url, String content, long ttl){
        // A TTL of 0 stores nothing. A negative TTL other than -1 stores an entry that is already
        // expired: -5 at time 1000 gives expiry 995.
        if(ttl != 0){
            CachedObject co = new CachedObject();
            co.content = content;
            co.url = url;
            co.timestamp = System.currentTimeMillis() + ttl;
            CACHE.put(url, co);
        }
    }

    private boolean isCachedObjectValid(CachedObject co, long timestamp){
        // A missing entry counts as invalid.
        return (co != null && co.timestamp > timestamp);
    }

}
