/*
 * Place requests come in three shapes. Most methods build a JSON body by hand and call the
 * inherited sendToServer. createPlace and updatePlace write both tokens into a Place and serialize
 * it with Gson. getGooglePlaceDetails skips the app server and sends a GET straight to the Google
 * Places details service on the shared Volley queue. Search methods pass the query text under q,
 * and searchPlaces adds optional type keys and paging. getInstance returns one shared object that
 * holds the first Context it received.
 */
package com.evdelix.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.db.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAPI extends BaseAPI {

    private static PlacesAPI instance;
    private String APIMethodPlaceCreate = Defines.BASE_URL + "PlaceCreate";
    private String APIMethodPlaceInfo = Defines.BASE_URL + "PlaceInfo";
    private String APIMethodPlaceTypes = Defines.BASE_URL + "PlaceTypes";
    private String APIMethodPlaceUpdate = Defines.BASE_URL + "PlaceUpdate";
    private String APIMethodSearchPlaces = Defines.BASE_URL + "SearchPlaces";
    private String APIMethodSearchGooglePlaces = Defines.BASE_URL + "SearchGooglePlaces";
    private String APIMethodPlaceCreateFromGoogle = Defines.BASE_URL + "PlaceCreateFromGoogle";
    private String APIMethodSearchTrainStops = Defines.BASE_URL + "SearchTrainStops";

    public PlacesAPI(Context mContext) {
        this.mContext = mContext;
    }

    public static PlacesAPI getInstance(Context mContext){
        if (instance == null){
            instance = new PlacesAPI(mContext);
        }
        return instance;
    }

    /**
     * Only the id and the tokens are sent; nothing fetched by getGooglePlaceDetails is included.
     */
    public void createPlaceFromGoogle(String gpId, CallBackInterface callBack) {
        String URL = APIMethodPlaceCreateFromGoogle;

        JSONObject obj = new JSONObject();
        try {
            obj.put("place_id", gpId);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 67, obj, callBack);

    }

    /**
     * The Place passed in is changed, and its two token fields stay set after the call. Gson
     * writes its fields to a string that is parsed back into a JSONObject, and with default
     * settings Gson leaves out fields that hold null.
     */
    public void createPlace(Place place, CallBackInterface callBack) {
        String URL = APIMethodPlaceCreate;

        Gson gson = new Gson();
        place._ApiToken = Defines.API_TOKEN;
        place._UserToken = DB.getInstance(mContext).getToken();
        String jsonStr = gson.toJson(place);

        JSONObject obj = null;
        try {
            // The Gson string is parsed back so that the body reaches sendToServer as a
            // JSONObject, like in the other methods.
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 25, obj, callBack);
    }

    /**
     * Follows createPlace step for step, including changing the caller's Place; only the URL and
     * the integer differ.
     */
    public void updatePlace(Place place, CallBackInterface callBack) {
        String URL = APIMethodPlaceUpdate;

        Gson gson = new Gson();
        // Both tokens are filled in here before serializing.
        place._ApiToken = Defines.API_TOKEN;
        place._UserToken = DB.getInstance(mContext).getToken();
        String jsonStr = gson.toJson(place);

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 28, obj, callBack);
    }

    public void getInfo(int id, CallBackInterface callBack) {
        String URL = APIMethodPlaceInfo;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 26, obj, callBack);
    }

    /**
     * Bypasses sendToServer, so no app tokens are sent. place_id is appended to the query string
     * as given, and the request goes directly onto the queue from BaseAPI.getMyRequestQueue.
     * callBack is captured by the anonymous listeners, which Java allows because it is never
     * reassigned.
     */
    public void getGooglePlaceDetails(String place_id, CallBackInterface callBack) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + place_id + "&key=YOUR_GOOGLE_PLACES_API_KEY", null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both listeners report with 47, the integer for this request; the success
                        // path also passes -1 and null as its other arguments.
                        callBack.onResponse(response, 47, -1, null);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.onErrorResponse(error, 47);
                    }
                });

        RequestQueue queue = BaseAPI.getMyRequestQueue(mContext);
        queue.add(jsObjRequest);
    }

    /**
     * The query goes out under q, like the other search calls.
     */
    public void getTrainStops(String q, CallBackInterface callBack) {
        String URL = APIMethodSearchTrainStops;

        JSONObject obj = new JSONObject();
        try {
            obj.put("q", q);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 85, obj, callBack);
    }

    /**
     * type is sent as the string given, separate from the numeric place_type_id that searchPlaces
     * uses.
     */
    public void searchGooglePlaces(String q, String type, CallBackInterface callBack) {
        String URL = APIMethodSearchGooglePlaces;

        JSONObject obj = new JSONObject();
        try {
            obj.put("q", q);
            obj.put("type", type);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 46, obj, callBack);
    }

    /**
     * Builds the body in order: query, optional type keys, paging, then tokens.
     */
    public void searchPlaces(String text, int place_type_id, int page, int limit, CallBackInterface callBack) {
        String URL = APIMethodSearchPlaces;

        JSONObject obj = new JSONObject();
        try {
            obj.put("q", text);
            // Any value from 0 up is sent, so 0 and 3 go out while -1 leaves the key out.
            if (place_type_id > -1){
                obj.put("place_type_id", place_type_id);
            }

            // Airports alone also add hierarchy true. With a negative type neither key is sent.
            if (place_type_id == Place.PlaceType.AIRPORT.getId()){
                obj.put("hierarchy", true);
            }

            // page and limit are passed through unchanged, whatever type filter was applied above.
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 29, obj, callBack);
    }
}
