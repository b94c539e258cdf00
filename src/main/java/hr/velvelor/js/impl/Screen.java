/*
 * Lets page script open and close native screens. show routes on the screenId in the passed JSON:
 * round details go to DetailActivity unless one is already hosting, and barcode and new-ticket
 * requests open the scanner for a result. Settings opens SettingsActivity, and any other id opens
 * WebActivity with the JSON as the params extra. The last JSON given to show, or the one given at
 * construction, is what params hands back to the page's callback.
 */
package hr.velvelor.js.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import hr.velvelor.Config;
import hr.velvelor.activity.DetailActivity;
import hr.velvelor.activity.SettingsActivity;
import hr.velvelor.activity.WebActivity;
import hr.velvelor.js.JsScreen;

import org.json.JSONObject;

public class Screen extends JsScreen {

	public static String TAG = Screen.class.getSimpleName();
    /**
     * Request code for a scan started from the barcode screen; the scan result returns to the host
     * activity's onActivityResult under this code.
     */
    public static int BARCODE_SCANNING_CODE = 69;
    /**
     * Request code for a scan that adds a ticket, used both by add-new-ticket and by
     * ticket-barcode when nextScreenId is settings.
     */
    public static int ADD_NEW_TICKET = 123;

	public static final String SCREEN_STACK = "screenStack";
	public static final String SCREEN_STACK_DELIMITER = ";";

	private final WebView webView;
	private final Context context;
	/**
	 * Null when built with the two-argument constructor until show runs, in which case params
	 * passes the literal null to the callback.
	 */
	private JSONObject currentData;

	public Screen(Context context, WebView webView, JSONObject data) {
		this.currentData = data;
		this.context = context;
		this.webView = webView;
	}

	public Screen(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	@Override
	@JavascriptInterface
	public void params(final String jsCallback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl(String.format("javascript: %s(%s)", jsCallback, currentData));
            }
        });
	}

	@Override
	@JavascriptInterface
	public void show(JSONObject data) {

		try {

            // optString yields an empty string for a missing key, so screenId is never null and a
            // missing id falls through to the WebActivity branch.
            String title = data.optString(TITLE);
            String screenId = data.optString(SCREEN_ID);
            // Stored before routing, so even a scanner request or a failed launch replaces what
            // params returns.
            currentData = data;
            Intent intent;
            // Inside a DetailActivity, round-details skips this branch and, matching none of the
            // others, opens a WebActivity instead.
            if(screenId.equals("round-details") && ! (context instanceof DetailActivity)){
                intent = new Intent(context, DetailActivity.class);
                data.put(Screen.SCREEN_ID, screenId);
                // A missing page gives round 0.
                intent.putExtra("currentRound", data.optInt("page"));
                intent.putExtra("rs", data.optString("gameRounds"));
                intent.putExtra(Screen.SCREEN_ID, screenId);
                intent.putExtra("params", data.toString());
            } else if(screenId.equals("ticket-barcode")){
                if(isCameraAvailable()){
                    intent = new Intent(context, CaptureActivity.class);
                    String nextScreenId = data.optString("nextScreenId");
                    // Any value other than settings, including a missing one, uses
                    // BARCODE_SCANNING_CODE.
                    if(nextScreenId != null && nextScreenId.equals("settings")){
                        ((Activity) context).startActivityForResult(intent, ADD_NEW_TICKET);
                        return;
                    } else {
                        ((Activity) context).startActivityForResult(intent, BARCODE_SCANNING_CODE);
                        return;
                    }
                } else {
                    // Without a camera a toast is shown and no activity starts.
                    Toast.makeText(context, "Kamera nije dostupna.", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if(screenId.equals("add-new-ticket")){
                if(isCameraAvailable()){
                    intent = new Intent(context, CaptureActivity.class);
                    ((Activity) context).startActivityForResult(intent, ADD_NEW_TICKET);
                    return;
                }else {
                    Toast.makeText(context, "Kamera nije dostupna.", Toast.LENGTH_LONG).show();
                    return;
                }

            } else if (screenId.equals("settings")){
                intent = new Intent(context, SettingsActivity.class);
                // If SettingsActivity is already in the task, the activities above it are finished
                // rather than a second copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Screen.SCREEN_ID, screenId);
                intent.putExtra("params", data.toString());
                intent.putExtra("page_title", title);
            } else {

                intent = new Intent(context, WebActivity.class);
                intent.putExtra(Screen.SCREEN_ID, screenId);
                intent.putExtra("params", data.toString());
                intent.putExtra("page_title", title);
                if (Config.REFRESHABLE_SCREENS.contains(screenId)) {
                    intent.putExtra("refreshable", true);
                }
            }

            ((Activity) context).startActivity(intent);
		} catch (Exception e) {
			// Failures such as a null data object are only printed, and the page is not told.
			e.printStackTrace();
		}

	}

	@Override
	@JavascriptInterface
	public void hide() {
		((Activity) context).finish();
	}

    private boolean isCameraAvailable(){
        PackageManager pm = context.getPackageManager();
        // FEATURE_CAMERA describes a camera facing away from the screen, so a device with only a
        // front camera is treated as having none.
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }

}
