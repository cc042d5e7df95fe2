/*
 * Sends JSON POSTs to the backend through one process-wide Volley queue and routes each answer to
 * a CallBackInterface, tagged with its request code. Subclasses set mContext, build the body and
 * call sendToServer. The queue is created on first use, with the first context's cache dir, and
 * lives as long as the process. Answers and errors are delivered on the main thread by Volley's
 * default delivery.
 */
package com.evdelix.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelix.CallBackInterface;

import java.io.File;

import org.json.JSONObject;

/**
 * Base of the API classes: every call is a POST of a JSON object to the backend, answered with a
 * JSON object. Network failures, non-2xx answers and answers that are not a JSON object all reach
 * onErrorResponse with the call's request code.
 */
public class BaseAPI {

    /**
     * Set by each subclass's constructor; sendToServer passes it to getMyRequestQueue, which needs
     * it only the first time.
     */
    protected Context mContext;

    private static RequestQueue requestQueue;

    /**
     * One queue for the whole process, with its response cache in the app's cache dir. Built as
     * Volley.newRequestQueue builds it on API 9+, without that method's reach to Apache HttpClient.
     */
    public static synchronized RequestQueue getMyRequestQueue(Context context) {
        // Later calls reuse this queue whatever context they pass.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public void sendToServer(String url, int method, JSONObject body, CallBackInterface callBack) {
        // The extras -1 and null tell onResponse that the call carried none.
        sendToServer(url, method, body, -1, null, callBack);
    }

    /**
     * data and data1 are not sent; they are handed back to onResponse as they were given.
     */
    public void sendToServer(String url, final int method, JSONObject body, final int data, final String data1,
                             final CallBackInterface callBack) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onResponse(response, method, data, data1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.onErrorResponse(error, method);
                    }
                }) {
            @Override
            public String getCacheKey() {
                // Cached under the bare URL (Volley would prefix "1-" for a POST), where
                // LoginAPI.userExistStatusCache looks it up.
                return getUrl();
            }
        };
        // A POST that timed out may have been done by the server: it is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued, not sent at once: the callback fires later with either the answer or the error.
        // With 0 retries the backoff multiplier never applies, so a call fails after one 30-second
        // timeout.
        getMyRequestQueue(mContext).add(request);
    }
}
