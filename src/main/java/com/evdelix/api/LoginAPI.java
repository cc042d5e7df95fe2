/*
 * Builds JSON request bodies for the account endpoints and hands each one to the inherited
 * sendToServer with its endpoint URL, an integer and the caller's callback. The account endpoints
 * cover login, connect, password reset, e-mail activation and checks, social accounts and friends,
 * invitations and the contact lookup. Most bodies carry Defines.API_TOKEN as _ApiToken, and those
 * for signed-in actions also carry the token read from DB as _UserToken. login and connect instead
 * build their bodies from Gson-serialized objects. getInstance hands back one shared instance, and
 * the cache of its request queue can be read for the contact lookup or cleared.
 */
package com.evdelix.api;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.db.NextToBase;
import com.evdelix.db.PhoneContact;
import com.evdelix.db.SocialFriend;
import com.evdelix.db.UserLogin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAPI extends BaseAPI {

	/**
	 * Created on the first getInstance call and returned by every later call, keeping the Context
	 * passed that first time.
	 */
	private static LoginAPI instance;

	public LoginAPI(Context c) {

		mContext = c;

	}

	/**
	 * Later calls ignore their context argument; the public constructor can still create instances
	 * outside this cached one.
	 */
	public static LoginAPI getInstance(Context context) {
		if (instance == null)

			instance = new LoginAPI(context);
		return instance;
	}

	/**
	 * Each endpoint URL is Defines.BASE_URL plus a fixed name, set when the instance is built.
	 * APIMethodUserExistsStatus is also the cache key that userExistStatusCache reads.
	 */
	private String APIMethodConnect = Defines.BASE_URL + "UserConnect";

	private String APIMethodLogin = Defines.BASE_URL + "UserLogin";
	private String APIMethodUserPasswordReset = Defines.BASE_URL + "UserPasswordReset";
	private String APIMethodUserActivateEmail = Defines.BASE_URL + "UserActivateEmail";
	private String APIMethodUserEmailExists = Defines.BASE_URL + "UserEmailExists";
	private String APIMethodUserPasswordResetConfirmation = Defines.BASE_URL + "UserPasswordResetConfirmation";
	private String APIMethodUserConnectWithSocialAccount = Defines.BASE_URL + "UserConnectWithSocialAccount";
	private String APIMethodUserUpdateSocialAccountFriends = Defines.BASE_URL + "UserUpdateSocialAccountFriends";
	private String APIMethodUserInviteHandle = Defines.BASE_URL + "UserInviteHandle";
	private String APIMethodTripInviteHandle = Defines.BASE_URL + "TripInviteHandle";
	private String APIMethodUserExistsStatus = Defines.BASE_URL + "UserExistsStatus";

	public String userExistStatusCache() throws Exception {

		// Looks up the cache entry stored under the bare UserExistsStatus URL and decodes its
		// bytes with the platform default charset. Returns null when there is no entry, for
		// example right after clearCache.
		return getMyRequestQueue(mContext).getCache().get(APIMethodUserExistsStatus) != null ? new String(getMyRequestQueue(mContext).getCache().get(APIMethodUserExistsStatus).data) : null;

	}
	
	/**
	 * Sends each contact's Gson-serialized fields as one element of the contacts array, in the
	 * map's insertion order. The Long keys are not sent, and an empty map yields an empty contacts
	 * array.
	 */
	public void userExistStatus(boolean hideFriends,LinkedHashMap<Long, PhoneContact> contacts, final CallBackInterface callBack) {

		
		JSONObject obj = new JSONObject();
	
		JSONArray  jsonArray = new JSONArray() ;
		Set<Map.Entry<Long, PhoneContact>> entrySet = contacts.entrySet();
        Iterator<Map.Entry<Long, PhoneContact>> it = entrySet.iterator();
        while(it.hasNext()) {
        	try {
        		  Gson g =new Gson();
        		  // A contact that fails to serialize or parse is skipped silently, so the array
        		  // can be shorter than the map.
        		  JSONObject o =new JSONObject(g.toJson(it.next().getValue()));
                  jsonArray.put(o);
               } catch (Exception e) { }
        }
        // If a put throws, the stack trace is printed and the request still goes out with the
        // fields added before the failure.
        try {
			obj.put("hide_friends",hideFriends);
        	obj.put("contacts",jsonArray);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserExistsStatus, 79, obj, callBack);
	}
	
	
	/**
	 * Same shape as userExistStatus but walks a list by index, sending the serialized friends
	 * under "friends" next to the type string.
	 */
	public void updateSocialFriends(String type,ArrayList<SocialFriend> friends, final CallBackInterface callBack) {

		
		JSONObject obj = new JSONObject();
	
		JSONArray  jsonArray = new JSONArray() ;
		for (int i = 0; i < friends.size(); i++) {
			try {
				  Gson g =new Gson();
				  JSONObject o =new JSONObject(g.toJson(friends.get(i)));
	              jsonArray.put(o);
	           } catch (Exception e) { }
		}
		
        try {
			obj.put("type",type);
        	obj.put("friends",jsonArray);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserUpdateSocialAccountFriends, 53, obj, callBack);
	}
	
	
	/**
	 * Like activateEmail, sends only the token and _ApiToken, with no _UserToken.
	 */
	public void passwordResetConfirm(String token, final CallBackInterface callBack) 
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("token", token);
			obj.put("_ApiToken", Defines.API_TOKEN);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserPasswordResetConfirmation, 74, obj, callBack);
		
	}
	
	
	/**
	 * Sends the invitation string with both tokens to TripInviteHandle. inviteUserHandle builds
	 * the identical body for UserInviteHandle.
	 */
	public void inviteUserToTripHandle(String invitation, final CallBackInterface callBack) 
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("invitation", invitation);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodTripInviteHandle, 78, obj, callBack);
		
	}
	
	public void inviteUserHandle(String invitation, final CallBackInterface callBack) 
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("invitation", invitation);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserInviteHandle, 77, obj, callBack);
		
	}

	
	public void activateEmail(String token, final CallBackInterface callBack) 
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("token", token);
			obj.put("_ApiToken", Defines.API_TOKEN);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserActivateEmail, 73, obj, callBack);
		
	}
	
	

	/**
	 * No _UserToken is added here, and the profileId argument is sent under the key "profile".
	 */
	public void connectWithSocialAccount(String type, String email, String profileId, final CallBackInterface callBack) {

		JSONObject obj = new JSONObject();
		
		try {
			obj.put("type", type);
			obj.put("profile", profileId);
			obj.put("email", email);
			obj.put("_ApiToken", Defines.API_TOKEN);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserConnectWithSocialAccount, 52, obj, callBack);
	}

	public void updateSocialAccountFriends() {
	}

	/**
	 * isEmailExist and resetPassword send the same e-mail plus _ApiToken body, but to different
	 * endpoints with different integers.
	 */
	public void isEmailExist(String email, final CallBackInterface callBack) {
		
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("email", email);
			obj.put("_ApiToken", Defines.API_TOKEN);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserEmailExists, 87, obj, callBack);

	}

	public void resetPassword(String email, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("email", email);
			obj.put("_ApiToken", Defines.API_TOKEN);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		this.sendToServer(APIMethodUserPasswordReset, 24, obj, callBack);
	}

	/**
	 * The body is exactly what Gson writes for the UserLogin object, and no token keys are added
	 * here. If that JSON cannot be parsed, obj stays null and null is passed to sendToServer.
	 */
	public void login(UserLogin value, final CallBackInterface callBack) {

		Gson gson = new Gson();

		String jsonStr = gson.toJson(value);

		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodLogin, 1, obj, callBack);
	}

	
	/**
	 * Only _UserToken is set on the NextToBase. Gson leaves out null fields by default, so a null
	 * token means that key is absent; WriteEvent is then added as a boolean.
	 */
	public void connect(boolean WriteEvent, final CallBackInterface callBack) {

		NextToBase value = new NextToBase();
		value._UserToken = DB.getInstance(mContext).getToken();

		Gson gson = new Gson();

		String jsonStr = gson.toJson(value);

		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
			obj.put("WriteEvent", WriteEvent);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		 // Always sent as a POST carrying this body and its token; Request.Method.POST (WriteEvent true)
		 // or GET (false) only comes back to the callback as data.
		 this.sendToServer(APIMethodConnect, 2, obj,
		 WriteEvent == true ? Request.Method.POST : Request.Method.GET, "",
		 callBack);
	}

	/**
	 * Clears every entry in the queue's cache, including the one userExistStatusCache reads. Does
	 * nothing when the queue has no cache.
	 */
	public void clearCache() {
		if (getMyRequestQueue(mContext).getCache() != null)
			getMyRequestQueue(mContext).getCache().clear();
	}

}
