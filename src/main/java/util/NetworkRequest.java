package util;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/** Form POST requests, sent through {@link HttpRequestHelper}. */
public class NetworkRequest {

    public static void request(Context context, String tag, String url, String description,
                               Map<String, String> params, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        HttpRequestHelper.request(context, tag, url, description, params, listener, errorListener);
    }

    public static void post(Context context, String tag, String url, String description,
                            Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        HttpRequestHelper.request(context, tag, url, description, params, listener, errorListener);
    }
}
