/*
 * Wraps Volley so every request goes through one lazily created queue held in App.requestQueue.
 * Each request gets a tag, no caching, a 15 s timeout and no retries. The POST path logs the call,
 * copies the parameters into a form map and sends them as form fields; the GET path sends the url
 * as given. Responses are decoded by Utf8StringRequest and handed to the caller's listener or
 * error listener. post, sendRequest, get and sendGetRequest only forward to the two request
 * methods.
 */
package util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.prisavan.App;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's HTTP requests through one shared Volley queue. POST requests carry their
 * parameters as form fields; the String body goes to the listener, failures to the error listener.
 */
public class HttpRequestHelper {

    private static final String TAG = "VolleyHttpUtil";
    private static final int TIMEOUT_MS = 15000;

    /** The application's queue (App.requestQueue), made when the application starts. */
    private static synchronized RequestQueue getQueue(Context context) {
        // The queue is created lazily from the application context so it does not keep an activity
        // alive. The method is synchronized so two first calls cannot build two queues.
        if (App.requestQueue == null) {
            App.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return App.requestQueue;
    }

    /** POST with form parameters. */
    public static void request(Context context, String tag, String url, String description,
                               Map<String, String> params, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        LogUtil.i(TAG, description + " " + url + " " + params);
        // The parameters are copied now, so changes the caller makes to its map after this call
        // are not sent. Null values become empty strings, and a null map sends an empty form.
        final Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        add(context, tag, new Utf8StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so this returns the copy rather
                // than the caller's map.
                return form;
            }
        });
    }

    public static void post(Context context, String tag, String url, String description,
                            Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        request(context, tag, url, description, params, listener, errorListener);
    }

    public static void sendRequest(Context context, String tag, String url, String description,
                                   Map<String, String> params, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        request(context, tag, url, description, params, listener, errorListener);
    }

    /** GET of a complete url (for example the WeChat OAuth endpoints). */
    public static void request(Context context, String tag, String url,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        LogUtil.i(TAG, "GET " + url);
        add(context, tag, new Utf8StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    public static void get(Context context, String tag, String url,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, listener, errorListener);
    }

    public static void sendGetRequest(Context context, String tag, String url,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, listener, errorListener);
    }

    /** Cancels every request still waiting in the queue. */
    public static synchronized void cancelAll() {
        if (App.requestQueue != null) {
            // The predicate accepts every request, so requests of all tags are cancelled, not only
            // those of one screen.
            App.requestQueue.cancelAll(request -> true);
        }
    }

    private static void add(Context context, String tag, Request<String> request) {
        request.setTag(tag);
        // No response is stored in or served from Volley's cache, so every call reaches the
        // server.
        request.setShouldCache(false);
        // Each attempt gets 15000 ms and there are zero retries, so a request that times out goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue(context).add(request);
    }

    /** A StringRequest that reads bodies without a declared charset as UTF-8. */
    private static class Utf8StringRequest extends StringRequest {
        Utf8StringRequest(int method, String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Uses the charset from the Content-Type header, or UTF-8 when none is declared. A
            // charset name the platform does not know also ends in UTF-8, in the catch below.
            String charset = HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name());
            String body;
            try {
                body = new String(response.data, charset);
            } catch (java.io.UnsupportedEncodingException e) {
                body = new String(response.data, StandardCharsets.UTF_8);
            }
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
