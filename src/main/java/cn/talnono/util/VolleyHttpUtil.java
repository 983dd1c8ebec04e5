/*
 * Sends POST requests through one lazily created Volley queue. A request goes either as form
 * fields answered with text or as a JSON body answered with JSON. Results go to the caller's
 * listeners, and nothing is cached.
 */
package cn.talnono.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Form POSTs through one Volley queue. */
public class VolleyHttpUtil {

    private static RequestQueue queue;

    /**
     * Synchronized so that concurrent first calls build only one queue, on the context from
     * com.prisavan.App.getInstance().
     */
    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(com.prisavan.App.getInstance());
        }
        return queue;
    }

    /**
     * A literal null as the second argument compiles only with a cast, since both overloads accept
     * it.
     */
    public static void post(String url, final Map<String, String> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        LogUtil.i("VolleyHttpUtil", url + " " + params);
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body. Null params send an empty
                // body.
                return params == null ? new HashMap<String, String>() : params;
            }
        };
        // Answers are kept out of Volley's cache, so every call reaches the server.
        request.setShouldCache(false);
        getQueue().add(request);
    }

    /** Posts the object as a JSON body; the answer is read as JSON. */
    public static void post(String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        LogUtil.i("VolleyHttpUtil", url + " " + body);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener);
        request.setShouldCache(false);
        getQueue().add(request);
    }
}
