/*
 * Builds JSON request bodies for user search, social-account friend search and place user and post
 * lookups, then hands each to BaseAPI.sendToServer with an endpoint URL, a fixed number and the
 * caller's callback. Each method adds the shared Defines.API_TOKEN and the user token read from DB
 * at call time, so a token stored after login is used by the next request. A JSONException is only
 * printed, and the request is still sent with whatever keys were put before the failure.
 */
package com.evdelix.api;

import android.content.Context;

import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAPI extends BaseAPI {

	/**
	 * Set by the first getInstance call. The context given then is kept for all later calls, and
	 * their context argument is ignored.
	 */
	private static SearchAPI instance;
	/**
	 * Candidate values for the relation argument of searchUsers, which sends the string as given
	 * under the key relation.
	 */
	public static String relationTypeFriend = "friend";
	public static String relationTypeStranger = "stranger";
	public static String relationTypeAll = "all";
	/**
	 * Each URL is Defines.BASE_URL followed by the endpoint name, built when the instance is
	 * created.
	 */
	private String APIMethodSearchUsers = Defines.BASE_URL + "SearchUsers";
	private String APIMethodUserSearchSocialAccountFriends = Defines.BASE_URL + "UserSearchSocialAccountFriends";
	private String APIMethodPlaceUsers = Defines.BASE_URL + "PlaceUsers";
	private String APIMethodPlacePosts = Defines.BASE_URL + "PlacePosts";

	public SearchAPI(Context context) {
		mContext = context;

	}

	public static SearchAPI getInstance(Context context) {
		if (instance == null) {
			instance = new SearchAPI(context);
		}
		return instance;
	}

	
	/**
	 * Sends place_id, the from and to strings and the paging values as given, with no range or
	 * date checks here. getPlacePosts builds the identical body and differs only in endpoint and
	 * the number 84.
	 */
	public void getPlaceUsers(String place_id, String fromDate, String toDate, int page, int limit, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("place_id", place_id);
			obj.put("from", fromDate);
			obj.put("to", toDate);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodPlaceUsers, 83, obj, callBack);;
	}

	public void getPlacePosts(String place_id, String fromDate, String toDate, int page, int limit, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try {
			obj.put("place_id", place_id);
			obj.put("from", fromDate);
			obj.put("to", toDate);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodPlacePosts, 84, obj, callBack);;
	}
	
	public void searchUserSocialFriends(String name, String type, int page, int limit, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			// A null type leaves the key out, so the server receives only name and paging.
			if (type != null)
				obj.put("type", type);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodUserSearchSocialAccountFriends, 54, obj, callBack);
	}

	public void searchUsers(String name, int page, int limit, String relation, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("q", name);
			obj.put("relation", relation);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodSearchUsers, 11, obj, callBack);
	}

	/**
	 * Builds the same body as the other searchUsers and uses the same number 11. Here data and an
	 * empty string go to the longer sendToServer overload instead of into the body.
	 */
	public void searchUsers(String name, int page, int limit, String relation, int data, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("q", name);
			obj.put("relation", relation);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodSearchUsers, 11, obj, data, "", callBack);
	}

}
