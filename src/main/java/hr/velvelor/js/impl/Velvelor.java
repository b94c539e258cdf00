/*
 * Exposes app-level calls to page script: a fixed app identifier, the stored list of ticket push
 * subscriptions, subscribing and unsubscribing a channel, and opening the store listing for
 * rating. Subscriptions are kept as ticket rows in a TicketDataSource, opened and closed within
 * each call, and mirrored to Parse push channels. Results go back by loading a javascript: URL
 * that calls the page's named callback.
 */
package hr.velvelor.js.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.parse.ParsePush;

import hr.velvelor.db.TicketDataSource;
import hr.velvelor.js.JsVelvelor;
import hr.velvelor.model.Ticket;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Velvelor extends JsVelvelor {
    public String TAG = Velvelor.class.getSimpleName();
    private final WebView webView;
    private final Context context;
    /**
     * Reassigned by each database call, which opens a new data source and closes it before
     * returning.
     */
    private TicketDataSource dataSource;

    public Velvelor(final Context context, final WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    @JavascriptInterface
    public void appId(final String jsCallback) {
        // Without a callback name no reply is sent.
        if (TextUtils.isEmpty(jsCallback)) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is wrapped in single quotes so the callback receives a JavaScript
                // string.
                webView.loadUrl(String.format("javascript: %s('%s')", jsCallback, "prod"));
            }
        });

    }

    @Override
    @JavascriptInterface
    public void subscriptions(final String jsCallback) {
        if (TextUtils.isEmpty(jsCallback)) {
            return;
        }

        // The database is read on the calling bridge thread; only the loadUrl call is posted to
        // the UI thread.
        dataSource = new TicketDataSource(context);
        dataSource.open();
        List<Ticket> tickets = dataSource.getAllTickets();
        final JSONArray array = new JSONArray();
        for (Ticket t : tickets) {
            JSONObject jsonticket = new JSONObject();
            try {
                // Each kept ticket becomes an object with data, channel and enabled; the stored
                // data must parse as a JSON object.
                JSONObject data = new JSONObject(t.getData());
                jsonticket.put("data", data);
                jsonticket.put("channel", t.getTicketCode());
                jsonticket.put("enabled", t.isEnabled());
                array.put(jsonticket);
            } catch (Exception e) {
                // data is not JSON, the ticket is skipped
                e.printStackTrace();
            }
        }

        if (tickets != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty table yields the literal [] rather than null.
                    webView.loadUrl(String.format("javascript: %s(%s)", jsCallback, array));
                }
            });
        }

        // The posted Runnable only uses the finished array, so closing now does not affect it.
        dataSource.close();
    }

    @Override
    @JavascriptInterface
    public void subscribe(String channel, JSONObject data) {
        // The Parse subscription is requested before, and independently of, the database update.
        ParsePush.subscribeInBackground(channel);

        dataSource = new TicketDataSource(context);
        dataSource.open();
        Ticket ticket = dataSource.getTicketByChannel(channel);
        // A new channel is stored enabled, with the data as a JSON string or null. An existing
        // ticket is only re-enabled and keeps its stored data, ignoring the data argument.
        if (ticket == null) {
            dataSource.createTicket(channel, true, (data != null)?data.toString():null );
        } else {
            ticket.setEnabled(1);
            dataSource.updateTicket(ticket);
        }
        dataSource.close();
    }

    @Override
    @JavascriptInterface
    public void unsubscribe(String channel) {
        try{
            ParsePush.unsubscribeInBackground(channel);

            dataSource = new TicketDataSource(context);
            dataSource.open();
            Ticket ticket = dataSource.getTicketByChannel(channel);
            if (ticket == null) {
                return;
            }
            // The row is deleted outright, unlike subscribe, which re-enables an existing row; the
            // early return above still runs the finally block.
            dataSource.deleteTicket(ticket);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataSource.close();
        }
    }

    @Override
    @JavascriptInterface
    public void rate() {
        final Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        // The store intent starts only if some activity can handle market: URIs; otherwise the
        // call does nothing.
        if (context.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
        {
            ((Activity) context).startActivity(rateAppIntent);
        }
    }
}
