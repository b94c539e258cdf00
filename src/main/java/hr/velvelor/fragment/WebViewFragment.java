/*
 * Hosts a WebView that loads a bundled HTML screen from the app's assets and gives its JavaScript
 * a set of native bridge objects. onViewCreated configures the view, registers the bridges and
 * client callbacks, then picks the page from the "screenId" and "params" arguments. WebView links
 * go out to dial, email or browser apps instead of loading in place. Page events are passed back
 * to the page's JavaScript: onscreenready after each load, onscreenback on every resume but the
 * first, NativeScreen.hide() on Back and app.refresh() from the refresh menu item. The page's
 * progress bridge drives a progress dialog that is kept to one at a time.
 */
package hr.velvelor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import hr.velvelor.R;
import hr.velvelor.activity.DetailActivity;
import hr.velvelor.js.JsAlert;
import hr.velvelor.js.JsHttpClient;
import hr.velvelor.js.JsVelvelor;
import hr.velvelor.js.JsPager;
import hr.velvelor.js.JsProgressIndicator;
import hr.velvelor.js.JsScreen;
import hr.velvelor.js.JsShare;
import hr.velvelor.js.impl.HttpClient;
import hr.velvelor.js.impl.Velvelor;
import hr.velvelor.js.impl.Pager;
import hr.velvelor.js.impl.ProgressIndicator;
import hr.velvelor.js.impl.Screen;
import hr.velvelor.js.impl.SimpleAlertDialog;
import hr.velvelor.js.impl.SimpleShare;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Acts as the key listener of its own WebView and as the listener given to the ProgressIndicator
 * bridge, whose show and hide calls become the progress dialog.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends RoboSherlockFragment implements View.OnKeyListener,
        ProgressIndicator.ProgressIndicatorListener {

    public static final String TAG = WebViewFragment.class.getSimpleName();
    private static final String WEB = "web/";
    private static final String ASSETS_PATH = "file:///android_asset/";
    /**
     * The guard runs the page's handler only when the page defines one, so pages without it load
     * without a script error.
     */
    private static final String ACTIVATE_JAVASCRIPT = "javascript:if (window.onscreenready) { window.onscreenready(); }";
    private static final String ON_RESUME_JAVASCRIPT = "javascript: if (window.onscreenback) { window.onscreenback(); }";

    /**
     * False until the first onResume has run, so onscreenback fires only when the fragment comes
     * back, not on its first appearance.
     */
    private boolean screenBackFlag = false;

    @InjectView(R.id.progress)
    private ProgressBar m_progressBar;
    @InjectView(R.id.webview)
    private WebView m_webView;

    /**
     * The one progress dialog this fragment tracks; showDialog and hideDialog use it to avoid
     * stacking dialogs.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenBackFlag = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed for onOptionsItemSelected to receive the refresh menu item.
        setHasOptionsMenu(true);

        final WebSettings settings = m_webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        final Context context = getActivity();
        final JSONObject params = getParams();

        // Each bridge is exposed to page scripts as a global under its abstract class's
        // JS_OBJECT_NAME, e.g. NativeScreen or NativeAlert.
        m_webView.addJavascriptInterface(new Velvelor(context, m_webView), JsVelvelor.JS_OBJECT_NAME);
        m_webView.addJavascriptInterface(new HttpClient(context, m_webView), JsHttpClient.JS_OBJECT_NAME);
        m_webView.addJavascriptInterface(new SimpleAlertDialog(context, m_webView), JsAlert.JS_OBJECT_NAME);
        m_webView.addJavascriptInterface(new SimpleShare(context), JsShare.JS_OBJECT_NAME);
        // Only the Screen bridge receives the parsed params, which may be null when no "params"
        // argument was given.
        m_webView.addJavascriptInterface(new Screen(context, m_webView, params), JsScreen.JS_OBJECT_NAME);
        m_webView.addJavascriptInterface(new Pager(context, m_webView), JsPager.JS_OBJECT_NAME);
        // Passing this fragment as the listener ties the page's NativeProgressIndicator.show and
        // hide to the show and hide methods below.
        m_webView.addJavascriptInterface(new ProgressIndicator(this, context), JsProgressIndicator.JS_OBJECT_NAME);

        m_webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {

                final String message = String
                        .format("%s - %s:%d", cm.message(), cm.sourceId(), cm.lineNumber());

                // Console levels without their own case, such as LOG and TIP, are logged at info
                // level.
                switch (cm.messageLevel()) {

                    case ERROR:
                        Log.e(TAG, message);
                        break;

                    case WARNING:
                        Log.w(TAG, message);
                        break;

                    case DEBUG:
                        Log.d(TAG, message);
                        break;

                    default:
                        Log.i(TAG, message);
                        break;
                }

                // Returning true marks each message as handled by this client.
                return true;
            }
        });

        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Runs after every page load, so the page's onscreenready fires each time, and
                // only then is the loading bar swapped for the WebView.
                webView.loadUrl(ACTIVATE_JAVASCRIPT);
                m_progressBar.setVisibility(View.GONE);
                m_webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself because an external
                // app was asked to handle it.
                boolean override = true;

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {

                    String email = url.replaceFirst("mailto:", "").trim();

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain").putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] {email});
                    context.startActivity(emailIntent);
                } else if (url.contains("http://www.facebook.com/Sample.Company")
                    || url.contains("https://twitter.com/SampleCompany")
                    || url.contains("http://www.youtube.com/user/SampleCompany")
                    || url.contains("http://www.linkedin.com/company/sample-company")
                    || url.contains("http://www.samplecompany.example")
                    || url.startsWith("http:") || url.startsWith("https:")) {
                    // Any http: or https: URL matches here, so every web link leaves the app for a
                    // viewer activity.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    override = super.shouldOverrideUrlLoading(view, url);
                }
                return override;
            }
        });

        // The file URL access setters exist only from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            m_webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            m_webView.getSettings().setAllowFileAccessFromFileURLs(true);
            m_webView.getSettings().setUseWideViewPort(true);
            m_webView.getSettings().setLoadWithOverviewMode(true);
        }

        // start web inspector on chrome
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.getSettings().setDatabaseEnabled(true);
        // Before KitKat, the database path has to be given explicitly; it is built from the
        // package name, e.g. /data/data/<package>/databases/.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
            m_webView.getSettings().setDatabasePath( "/data/data/" + m_webView.getContext().getPackageName() + "/databases/" );

        // Back key presses reaching the WebView go to onKey below.
        m_webView.setOnKeyListener(this);
        m_webView.requestFocus(View.FOCUS_DOWN);
        m_webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Focus is taken again on press and release so the WebView keeps receiving key
                // events.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:

                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the touch to the WebView's own handling.
                return false;
            }
        });

        // The page is chosen from the "screenId" argument, with "games" as the default only when
        // there are no params.
        String screenId = null;

        if (getArguments() != null) {
            screenId = getArguments().getString("screenId");
        }

        int gameId = 0;

        try {
            if (params == null) {
                screenId = (screenId == null) ? "games" : screenId;
            } else {
                // The screen id is written into params before gameId is read, so it is stored even
                // when the getInt that follows throws because there is no "gameId".
                params.put("screenId", screenId);
                gameId = params.getInt("gameId");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String url;

        // When params carry gameId 60, index.html loads and the screen id is ignored; otherwise
        // the page is web/<screenId>.html.
        if (gameId == 60) {
            url = ASSETS_PATH + WEB + "index.html";
        } else {
            url = ASSETS_PATH + WEB + screenId + ".html";
        }

        try {
            m_webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

        boolean handled = false;

        // Only key-down is consumed, so the matching key-up still reaches the WebView.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    // Back is sent to the page's NativeScreen.hide(), and returning true keeps the
                    // activity from handling Back itself.
                    m_webView.loadUrl("javascript: NativeScreen.hide()");
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Parses the "params" argument as JSON; returns null when there are no arguments, no "params"
     * string, or parsing fails.
     */
    private JSONObject getParams() {

        JSONObject param = null;

        try {

            if (getArguments() != null) {

                final String params = getArguments().getString("params");

                if (params != null) {
                    param = new JSONObject(params);
                }

                Log.i("params", params);
            }

        } catch (Exception e) {
            // Failures are logged, and null is returned instead of an exception being thrown.
            Log.e("WebViewFragment", "" + e.getMessage());
        }

        return param;
    }

    /**
     * Called through the ProgressIndicator bridge when the page asks for the progress indicator.
     */
    @Override
    public void show() {
        showDialog();
    }

    @Override
    public void hide() {
        hideDialog();
    }

    @Override
    public void onPause() {

        // The dialog is dismissed before pausing so it does not remain on screen while the
        // fragment is not active.
        hideDialog();
        super.onPause();
    }

    private void showDialog() {

        // show progress dialog
        if (!(getActivity() instanceof DetailActivity)) {

            // getFragmentManager is null once the fragment is detached, and then no dialog is
            // shown.
            final FragmentManager fragmentManager = getFragmentManager();

            // A new dialog is created only when none is tracked or the tracked one has a dialog
            // that is not showing; if it has no dialog yet, its show is still pending, so a
            // repeated call adds no second one.
            if ((fragmentManager != null) && ((progressDialog == null) || ((progressDialog.getDialog() != null) && !progressDialog.getDialog().isShowing()))) {
                progressDialog = new ProgressDialogFragment();
                progressDialog.show(fragmentManager, "pdf");
            }
        }
    }

    private void hideDialog() {
        // show() only commits the dialog fragment, so let it be created before it is dismissed
        if ((progressDialog != null) && (getFragmentManager() != null)) {
            getFragmentManager().executePendingTransactions();
        }

        // dismiss progress dialog
        if ((progressDialog != null) && (progressDialog.getDialog() != null) && (progressDialog.getDialog().isShowing())) {
            progressDialog.dismiss();
        }

        // Cleared even when nothing was dismissed, so the next show always creates a new dialog.
        progressDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // request the focus on WebView and reset its scroll
        m_webView.requestFocus();
        // The WebView is put back at the top-left on every resume.
        m_webView.scrollTo(0, 0);

        // The synthetic ACTION_DOWN at (0, 0) passes through the touch listener, which gives the
        // WebView focus if it lacks it.
        m_webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        if (screenBackFlag) {
            // and fire onscreenback event
            m_webView.loadUrl(ON_RESUME_JAVASCRIPT);
            Log.d(TAG, "calling on resume");
        }

        // Set after the check, so the first onResume only arms the flag and each later one fires
        // onscreenback.
        screenBackFlag = true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            case R.id.menu_refresh:

                // Posted to the UI thread, where WebView loadUrl calls must run.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The format produces "javascript: app.refresh()", which calls the page's
                        // app.refresh function.
                        m_webView.loadUrl(String.format("javascript: %s()", "app.refresh"));
                    }
                });
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
