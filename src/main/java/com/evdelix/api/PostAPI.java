/*
 * Builds the post requests for trips and meetings: creating text or image posts, listing posts,
 * commenting, paging comments and deleting. Text calls put their fields, _ApiToken and the stored
 * user token into a JSONObject, then pass it to the inherited sendToServer with an endpoint URL
 * and an integer code. The image uploads instead build a MultipartRequest with string params and
 * queue it themselves. Their listeners hand the same code back through CallBackInterface, so one
 * callback can tell which request answered. Several calls share a code; all four create calls use
 * 56.
 */
package com.evdelix.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAPI extends BaseAPI {
    /**
     * Shared instance built by the first getInstance call; it keeps the Context from that call,
     * and contexts passed later are ignored.
     */
    private static PostAPI instance = null;
    
    private String APIMethodPostCreate = Defines.BASE_URL + "PostCreate";
    private String APIMethodPostView = Defines.BASE_URL + "PostView";
    private String APIMethodPostsList = Defines.BASE_URL + "PostsList";
    private String APIMethodPostComment = Defines.BASE_URL + "PostComment";
    private String APIMethodPostCommentView = Defines.BASE_URL + "PostCommentView";
    private String APIMethodPostDelete = Defines.BASE_URL + "PostDelete";
    
    public PostAPI(Context context) {
        this.mContext = context;
    }
    
    /**
     * Lazy creation, so the context argument only matters the first time this runs.
     */
    public static PostAPI getInstance(Context context){
       if (instance == null){
           instance = new PostAPI(context);
       }
       return instance;
    }
    
    /**
     * Adds a comment to post_id; the request is tagged 60.
     */
    public void postComment(int post_id, String message, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("post_id", post_id);
            obj.put("message", message);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        sendToServer(APIMethodPostComment, 60, obj, callBack);
    }
    
    /**
     * Pages through a post's comments by page and limit, sent to the PostView endpoint with code
     * 59.
     */
    public void getPostComments(int post_id, int page, int limit, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("post_id", post_id);
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodPostView, 59, obj, callBack);
    }
    
    /**
     * Shares the PostsList endpoint and code 57 with getMeetingPostsList; the bodies differ only
     * in trip_id versus meeting_id, so a callback cannot tell the two apart by code.
     */
    public void getPostsList(int trip_id, int page, int limit, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("trip_id", trip_id);
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodPostsList, 57, obj, callBack);
    }
    
    public void getMeetingPostsList(int meeting_id, int page, int limit, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("meeting_id", meeting_id);
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodPostsList, 57, obj, callBack);
    }
    
    /**
     * Multipart params must be strings, so the id and the flag are concatenated onto "": 12
     * becomes "12" and true becomes "true". The JSON calls, by contrast, send sendNotifications as
     * a JSON boolean.
     */
    public void postMeetingImage(int meeting_id, File image, boolean sendNotifications, final CallBackInterface callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("meeting_id", "" + meeting_id);
        params.put("sendNotifications", "" + sendNotifications);
        params.put("_ApiToken", Defines.API_TOKEN);
        params.put("_UserToken", DB.getInstance(mContext).getToken());
        
       MultipartRequest jsObjRequest = new MultipartRequest(
                APIMethodPostCreate, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors carry code 56, the same code the text create calls use.
                        callBack.onErrorResponse(error, 56);
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the body is not valid JSON, obj stays null and the callback still
                        // gets onResponse with a null object, plus -1 and null as its extra
                        // arguments.
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBack.onResponse(obj, 56, -1, null);
                    }
                }, image, params);
        // Sets a first timeout of 60000 ms and at most 2 retries. With the default multiplier of
        // 1, the timeout doubles each retry (60 s, 120 s, 240 s), so a slow upload can run for
        // minutes before the error listener fires.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        RequestQueue queue = getMyRequestQueue(mContext);
        queue.add(jsObjRequest);
    }
    
    /**
     * Trip counterpart of postMeetingImage, with the same endpoint, code and retry policy but no
     * sendNotifications param.
     */
    public void postTripImage(int trip_id, File image, final CallBackInterface callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("trip_id", "" + trip_id);
        params.put("_ApiToken", Defines.API_TOKEN);
        params.put("_UserToken", DB.getInstance(mContext).getToken());
        
       MultipartRequest jsObjRequest = new MultipartRequest(
                APIMethodPostCreate, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.onErrorResponse(error, 56);
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBack.onResponse(obj, 56, -1, null);
                    }
                }, image, params);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        RequestQueue queue = getMyRequestQueue(mContext);
        queue.add(jsObjRequest);
    }
    
    /**
     * Text meeting post. It goes to the same PostCreate endpoint, with code 56, as the image
     * uploads, but as a JSON body through sendToServer.
     */
    public void postMeetingMessage(int meeting_id, String message, boolean sendNotifications, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("meeting_id", meeting_id);
            obj.put("message", message);
            obj.put("sendNotifications", sendNotifications);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodPostCreate, 56, obj, callBack);
    }
    
    /**
     * Deletes a post by id, sent under the key post_id, with code 76.
     */
    public void deletePost(int id, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("post_id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodPostDelete, 76, obj, callBack);
    }
    
    /**
     * Like postMeetingMessage but keyed by trip_id, and with no sendNotifications field.
     */
    public void postTripMessage(int trip_id, String message, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("trip_id", trip_id);
            obj.put("message", message);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodPostCreate, 56, obj, callBack);
    }
}
