/*
 * Contract for every backend answer: BaseAPI hands each success or failure to it, tagged with the
 * request code, so one listener can serve many calls.
 */
package com.evdelix;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of a backend call. method is the request code the call was sent with; data and data1 are
 * the extras given to the six-argument BaseAPI.sendToServer, -1 and null otherwise.
 */
public interface CallBackInterface {

    void onResponse(JSONObject response, int method, int data, String data1);

    void onErrorResponse(VolleyError error, int method);
}
