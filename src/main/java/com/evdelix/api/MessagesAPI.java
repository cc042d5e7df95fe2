/*
 * Builds JSON bodies for conversation requests (list, view, compose, archive, unarchive, delete)
 * and a support email, and passes each to the inherited sendToServer with its endpoint URL and an
 * integer that differs per method. Every body carries the static API token plus the user token
 * read from DB at call time, so a login or logout between calls changes what the next request
 * sends. Callers share one object through getInstance, and results arrive only through the
 * CallBackInterface they pass, since every method returns void.
 */
package com.evdelix.api;

import android.content.Context;

import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAPI extends BaseAPI {

    /**
     * Created lazily by getInstance and reused afterwards, so it keeps the Context given on the
     * first call.
     */
    private static MessagesAPI instance;
    /**
     * Each endpoint URL is Defines.BASE_URL with the method name appended, fixed when the object
     * is built.
     */
    private String APIMethodConversationList = Defines.BASE_URL + "ConversationList";
    private String APIMethodMessageCompose = Defines.BASE_URL + "MessageCompose";
    private String APIMethodConversationView = Defines.BASE_URL + "ConversationView";
    private String APIMethodConversationArchive = Defines.BASE_URL + "ConversationArchive";
    private String APIMethodConversationUnarchive = Defines.BASE_URL + "ConversationUnarchive";
    private String APIMethodConversationDelete = Defines.BASE_URL + "ConversationDelete";
    private String APIMethodSupportEmail = Defines.BASE_URL + "SupportEmail";

    /**
     * Stores the context in the inherited mContext field, which each call uses to reach DB for the
     * user token; building an object directly bypasses the shared instance.
     */
    public MessagesAPI(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The first call creates the object with its Context; later calls return that object and
     * ignore their argument.
     */
    public static MessagesAPI getInstance(Context mContext){
        if (instance == null){
            instance = new MessagesAPI(mContext);
        }
        return instance;
    }

    /**
     * archive is sent as the string given, and page and limit go out unchanged, with no range
     * check here.
     */
    public void getMessages(String archive, int page, int limit, CallBackInterface callBack) {
        String URL = APIMethodConversationList;

        JSONObject obj = new JSONObject();
        try {
            obj.put("archive", archive);
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            // If a put throws, the stack trace is printed and the request still goes out with
            // whichever keys were added before the failure.
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 19, obj, callBack);
    }

    /**
     * The reply is handled only in callBack, because nothing is returned here.
     */
    public void sendMessage(int user_id, String body, CallBackInterface callBack) {
        String URL = APIMethodMessageCompose;

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", user_id);
            obj.put("body", body);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 20, obj, callBack);
    }

    /**
     * Addresses the conversation by user_id alone, the same key that the archive, unarchive and
     * delete calls use.
     */
    public void getMessage(int user_id, CallBackInterface callBack) {
        String URL = APIMethodConversationView;

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", user_id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 21, obj, callBack);
    }

    /**
     * No recipient is given; only message and the two tokens are sent.
     */
    public void emailSupport(String message, CallBackInterface callBack){
        String URL = APIMethodSupportEmail;

        JSONObject obj = new JSONObject();
        try {
            obj.put("message", message);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 49, obj, callBack);
    }

    public void archiveMessage(int user_id, CallBackInterface callBack) {
        String URL = APIMethodConversationArchive;

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", user_id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 22, obj, callBack);
    }

    public void unArchiveMessage(int user_id, CallBackInterface callBack) {
        String URL = APIMethodConversationUnarchive;

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", user_id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 23, obj, callBack);
    }

    /**
     * Same body as archive and unarchive; only the URL and the integer passed to sendToServer
     * differ.
     */
    public void deleteMessage(int user_id, CallBackInterface callBack) {
        String URL = APIMethodConversationDelete;

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", user_id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 35, obj, callBack);
    }
}
