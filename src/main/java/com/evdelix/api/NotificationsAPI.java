/*
 * Sends notification, friendship and push-device requests. Each method fills a JSON object with
 * its arguments, the API token and the user token looked up in DB, then calls the inherited
 * sendToServer with the endpoint URL and an integer unique to that method. addDevice registers the
 * caller's token with the fixed os value Android and an id from UiUtils, while removeDevice takes
 * the device id from its caller. Replies go only to the CallBackInterface argument, and
 * getInstance hands out one shared object built with the first Context it sees.
 */
package com.evdelix.api;

import android.content.Context;

import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAPI extends BaseAPI {

    private static NotificationsAPI instance;
    private String APIMethodNotificationsList = Defines.BASE_URL + "NotificationsList";
    private String APIMethodNotificationApproved = Defines.BASE_URL + "NotificationApproved";
    private String APIMethodNotificationCanceled = Defines.BASE_URL + "NotificationCanceled";
    private String APIMethodNotificationRead = Defines.BASE_URL + "NotificationRead";
    private String APIMethodFriendRequest = Defines.BASE_URL + "FriendRequest";
    private String APIMethodUnfriend = Defines.BASE_URL + "Unfriend";
    private String APIMethodDeviceAdd = Defines.BASE_URL + "DeviceAdd";
    private String APIMethodDeviceRemove = Defines.BASE_URL + "DeviceRemove";

    /**
     * Stores the context that later supplies both the user token from DB and the device id from
     * UiUtils.
     */
    public NotificationsAPI(Context mContext) {
        this.mContext = mContext;
    }

    public static NotificationsAPI getInstance(Context mContext){
        if (instance == null){
            instance = new NotificationsAPI(mContext);
        }
        return instance;
    }

    /**
     * deviceID is computed from mContext on each call, so the value sent is whatever
     * UiUtils.getDeviceID returns for the context this object holds.
     */
    public void addDevice(String token, CallBackInterface callBack) {
        String URL = APIMethodDeviceAdd;

        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "Android");
            obj.put("token", token);
            obj.put("deviceID", UiUtils.getDeviceID(mContext));
            obj.put("_ApiToken", Defines.API_TOKEN);
            // A JSONException here is printed and ignored, so the request is still sent with the
            // keys added so far.
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 50, obj, callBack);
    }

    /**
     * Unlike addDevice, the device id comes from the caller and goes out under the key id rather
     * than deviceID.
     */
    public void removeDevice(String deviceID, CallBackInterface callBack) {
        String URL = APIMethodDeviceRemove;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", deviceID);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 51, obj, callBack);
    }

    /**
     * The target user travels under the generic key id, as in unFriend; the two methods build the
     * same body and differ only in URL and integer.
     */
    public void friendRequest(int userId, CallBackInterface callBack) {
        String URL = APIMethodFriendRequest;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", userId);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 16, obj, callBack);
    }

    public void unFriend(int userId, CallBackInterface callBack) {
        String URL = APIMethodUnfriend;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", userId);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 17, obj, callBack);
    }

    /**
     * Approve, cancel and read all send the same body, the notification id plus tokens, and differ
     * only in URL and in the integer given to sendToServer.
     */
    public void approveNotification(int id, CallBackInterface callBack) {
        String URL = APIMethodNotificationApproved;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 13, obj, callBack);
    }

    public void cancelNotification(int id, CallBackInterface callBack) {
        String URL = APIMethodNotificationCanceled;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 14, obj, callBack);
    }

    public void readNotification(int id, CallBackInterface callBack) {
        String URL = APIMethodNotificationRead;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 71, obj, callBack);
    }

    /**
     * Paging values go out unchanged, and unlike MessagesAPI.getMessages there is no archive flag.
     */
    public void getNotifications(int page, int limit, CallBackInterface callBack) {
        String URL = APIMethodNotificationsList;

        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 12, obj, callBack);
    }
}
