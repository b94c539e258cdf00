/*
 * Runs the HttpClient bridge against a local HTTP server and checks the callback URL the page
 * gets: body and status for GET, caching by timeToLive, the offline code, what POST and PUT send,
 * and the error for an unknown method. The server records every request it receives, so request
 * counts tell whether a call reached the network or was answered from HttpClient's cache.
 * execute() fires one request through the bridge and waits until the WebView's last loaded URL
 * changes.
 */
package hr.velvelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import hr.velvelor.activity.WebActivity;
import hr.velvelor.js.JsHttpClient;
import hr.velvelor.js.impl.HttpClient;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	private HttpServer server;
	/** One line per request: method, path, content type, user agent and body. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private WebActivity activity;
	private JsHttpClient client;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress() when URLs are
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("User-Agent") + " " + body);
			String path = exchange.getRequestURI().getPath();
			// /text answers with a plain non-JSON string and /error with status 400; every other
			// path gets {"ok":1} with 200.
			byte[] answer = (path.equals("/text") ? "Nema podataka" : "{\"ok\":1}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/error") ? 400 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		// CACHE is static and outlives a test, so clearing it keeps one test's cached GETs from
		// answering another's.
		HttpClient.CACHE.clear();
		activity = WebScreenTest.open("games", "{}", false);
		client = (JsHttpClient) WebScreenTest.bridge(activity, JsHttpClient.JS_OBJECT_NAME);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Runs the request as the page does and returns the callback it gets. */
	private String execute(String method, String path, String extra) throws Exception {
		String before = WebScreenTest.lastUrl(activity);
		client.execute("{\"method\":\"" + method + "\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
				+ path + "\"" + extra + "}", "done");
		// The callback arrives asynchronously: each round sleeps 25 ms and idles the main looper,
		// giving up after 200 rounds, about five seconds.
		for (int i = 0; i < 200 && WebScreenTest.lastUrl(activity) == before; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return WebScreenTest.lastUrl(activity);
	}

	@Test
	public void getCallsBackWithTheBodyAndAnErrorWith400() throws Exception {
		// A 400 still calls back with the parsed body, and a non-JSON body comes back quoted as a
		// JavaScript string.
		assertEquals("javascript: done({\"ok\":1}, 200)", execute("GET", "/games", ""));
		assertEquals("javascript: done({\"ok\":1}, 400)", execute("GET", "/error", ""));
		assertEquals("javascript: done(\"Nema podataka\", 200)", execute("GET", "/text", ""));
	}

	@Test
	public void getWithinTimeToLiveComesFromTheCacheAndZeroIsNeverCached() throws Exception {
		// Timeline: the first GET is cached; 600 ms later is within the 1000 ms time to live, so
		// the count stays 1; another 600 ms makes 1200 ms, past it, so the server sees a second
		// request.
		execute("GET", "/cached", ",\"timeToLive\":1000");
		Thread.sleep(600);
		assertEquals("javascript: done({\"ok\":1}, 200)", execute("GET", "/cached", ",\"timeToLive\":1000"));
		assertEquals(1, requests.size());
		Thread.sleep(600);
		execute("GET", "/cached", ",\"timeToLive\":1000");
		assertEquals(2, requests.size());

		// A timeToLive of 0 isn't cached, so both calls reach the server and the count goes from 2
		// to 4.
		execute("GET", "/fresh", ",\"timeToLive\":0");
		execute("GET", "/fresh", ",\"timeToLive\":0");
		assertEquals(4, requests.size());
	}

	@Test
	public void offlineGetCallsBack700WithoutARequest() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the client calls back with a null body and status 700, and the
		// server gets nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("javascript: done(null, 700)", execute("GET", "/games", ""));
		assertEquals(0, requests.size());
	}

	@Test
	public void postAndPutSendJsonWithTheAppUserAgentAndAreNotCached() throws Exception {
		String data = ",\"data\":\"{\\\"code\\\":\\\"\u010c1\\\"}\"";
		execute("POST", "/tickets", data);
		// Expects method, path, content type application/json, user agent Android 1.0 and the raw
		// body, in the handler's record order.
		assertEquals("POST /tickets application/json Android 1.0 {\"code\":\"\u010c1\"}", requests.get(0));
		execute("PUT", "/tickets", data);
		assertEquals("PUT /tickets application/json Android 1.0 {\"code\":\"\u010c1\"}", requests.get(1));
		// A GET to the same path after the POST and PUT still reaches the server, making three
		// requests, so neither write was cached.
		execute("GET", "/tickets", "");
		assertEquals(3, requests.size());
	}

	@Test
	public void unknownMethodCallsBackWithTheErrorAsAString() throws Exception {
		// The error callback has a different shape: no space after javascript:, a trailing
		// semicolon, and the message string in place of a status.
		assertEquals("javascript:done(null, \"Unsupported HTTP client method: PATCH\");", execute("PATCH", "/games", ""));
		assertEquals(0, requests.size());
	}
}
