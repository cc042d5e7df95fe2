/*
 * Builds requests that read and change the user's profile: profile and friends lookups, the
 * language list, email, names, privacy, the push setting and the profile image. Most methods put
 * their fields, _ApiToken and the stored user token into a JSONObject and call the inherited
 * sendToServer with an endpoint and an integer code. updateProfile(User) and
 * updatePrivacy(UserPrivacy) instead serialize a whole object with Gson and reparse the text as
 * JSON. The File overload of updateImage builds a MultipartRequest and queues it directly.
 * RegisterAPI calls updateImage on this shared instance as the last step of a social sign-up.
 */
package com.evdelix.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.db.User;
import com.evdelix.db.UserPrivacy;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAPI extends BaseAPI{
    /**
     * Shared instance; it keeps the Context passed to the first getInstance call.
     */
    private static ProfileAPI instance = null;
    
    private String APIMethodProfile = Defines.BASE_URL + "UserProfile";
    private String APIMethodUpdateEmail = Defines.BASE_URL + "UserUpdateEmail";
    private String APIMethodUpdateImage = Defines.BASE_URL + "UserUpdateImage";
    private String APIMethodGetFriends = Defines.BASE_URL + "UserFriends";
    private String APIMethodUpdateProfile = Defines.BASE_URL + "UserUpdate";
    private String APIMethodUserPrivacy = Defines.BASE_URL + "UserPrivacy";
    private String APIMethodLanguagesList = Defines.BASE_URL + "LanguagesList";
    
    public ProfileAPI(Context context) {
        this.mContext = context;
    }
    
    public static ProfileAPI getInstance(Context context){
       if (instance == null){
           instance = new ProfileAPI(context);
       }
       return instance;
    }
    
    /**
     * Pages through the available languages by page and limit, with code 31.
     */
    public void getLanguages(int page, int limit, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodLanguagesList, 31, obj, callBack);
    }
    
    /**
     * Sends the image as a string field in a JSON body. Both overloads use the UserUpdateImage
     * endpoint and code 8, so a callback sees the same code whichever one ran.
     */
    public void updateImage(String image, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("image", image);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateImage, 8, obj, callBack);
    }
    
    /**
     * Uploads the file as multipart, with only the two tokens as string params. Unlike the post
     * image uploads, no retry policy is set here.
     */
    public void updateImage(File image, final CallBackInterface callBack){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("_ApiToken", Defines.API_TOKEN);
        params.put("_UserToken", DB.getInstance(mContext).getToken());
        
       MultipartRequest jsObjRequest = new MultipartRequest(
                APIMethodUpdateImage, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.onErrorResponse(error, 8);
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body that is not valid JSON reaches the callback as a null object,
                        // still with code 8.
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBack.onResponse(obj, 8, -1, null);
                    }
                }, image, params);

        RequestQueue queue = getMyRequestQueue(mContext);
        queue.add(jsObjRequest);
    }
    
    /**
     * Friends of the user given by id, paged by page and limit, with code 9.
     */
    public void getFriends(int id, int page, int limit, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodGetFriends, 9, obj, callBack);
    }
    
    /**
     * The user token is written into the caller's object before serializing, so the passed object
     * is changed. No API token is added here; any such value must come from the object's own
     * fields. Gson skips null fields by default, so settings left null are not sent.
     */
    public void updatePrivacy(UserPrivacy privacy, CallBackInterface callBack){
        Gson gson = new Gson();
        privacy._UserToken = DB.getInstance(mContext).getToken();
        String jsonStr = gson.toJson(privacy);

        JSONObject obj = null;
        try {
            // If reparsing fails, obj stays null and sendToServer receives null as the body.
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUserPrivacy, 18, obj, callBack);
    }
    
    /**
     * Changes one privacy setting, with paramName as the JSON key and paramValue always sent as a
     * string. It uses the same endpoint and code 18 as the object overload.
     */
    public void updatePrivacy(String paramName, String paramValue, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put(paramName, paramValue);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUserPrivacy, 18, obj, callBack);
    }
    
    /**
     * Sends the whole User as the body with code 10. No tokens are added here, so the server sees
     * only the fields Gson writes from the object.
     */
    public void updateProfile(User user, CallBackInterface callBack){
        Gson gson = new Gson();
        String jsonStr = gson.toJson(user);

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateProfile, 10, obj, callBack);
    }
    
    /**
     * Uses the UserUpdate endpoint like updateProfile but tags the request 89, so a callback can
     * tell a name change from other profile updates, which use code 10.
     */
    public void updateUsernames(String fname, String lname, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("fname", fname);
            obj.put("lname", lname);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateProfile, 89, obj, callBack);
    }
    
    /**
     * For "languages" the value must be JSON array text, such as "[\"en\",\"fr\"]", and it is sent
     * as a real array; any other key is sent as a string. If that text does not parse, the
     * JSONException jumps to the outer catch, and the request goes out with no fields, timezone or
     * tokens.
     */
    public void updateProfile(String paramName, String paramValue, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            if (paramName.equals("languages")){
                JSONArray languagesArray = new JSONArray(paramValue);
                obj.put(paramName, languagesArray);
            }else{
                obj.put(paramName, paramValue);
            }
            // The device timezone ID, such as "Europe/Paris", is attached to every single-field
            // update. Its own catch keeps a failure here from skipping the token lines that
            // follow.
            try{
                obj.put("timezone", TimeZone.getDefault().getID());
            }catch (Exception e) {}
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateProfile, 10, obj, callBack);
    }
    
    /**
     * Email change, with code 7.
     */
    public void updateEmail(String email, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateEmail, 7, obj, callBack);
    }
    
    /**
     * Sends the push setting as a JSON boolean through the profile update endpoint, with the same
     * code 10 as updateProfile.
     */
    public void updatePushNotifications(boolean value, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("push_notifications", value);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateProfile, 10, obj, callBack);
    }
    
    /**
     * Fetches the profile of the user with this id, with code 6.
     */
    public void getProfile(int id, CallBackInterface callBack){
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodProfile, 6, obj, callBack);
    }
}
