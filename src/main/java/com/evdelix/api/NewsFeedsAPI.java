/*
 * Wraps two feed endpoints, a paged feed list and the removal of one feed entry by id. Each call
 * sends the API token, the user token read from DB at call time, and its own integer through the
 * inherited sendToServer. getInstance keeps the first Context it receives.
 */
package com.evdelix.api;

import android.content.Context;

import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedsAPI extends BaseAPI {

    private static NewsFeedsAPI instance;
    private String APIMethodUserFeeds = Defines.BASE_URL + "UserFeeds";
    private String APIMethodUserFeedRemove = Defines.BASE_URL + "UserFeedRemove";

    public NewsFeedsAPI(Context mContext) {
        this.mContext = mContext;
    }

    public static NewsFeedsAPI getInstance(Context mContext){
        if (instance == null){
            instance = new NewsFeedsAPI(mContext);
        }
        return instance;
    }

    /**
     * page and limit are passed through unchanged, with no check here.
     */
    public void getFeeds(int page, int limit, CallBackInterface callBack) {
        String URL = APIMethodUserFeeds;

        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 32, obj, callBack);
    }

    /**
     * The entry goes out under the key id, with no local check that it exists.
     */
    public void removeFeed(int id, CallBackInterface callBack) {
        String URL = APIMethodUserFeedRemove;

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(URL, 33, obj, callBack);
    }
}
