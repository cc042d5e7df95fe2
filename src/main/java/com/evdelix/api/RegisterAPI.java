/*
 * Handles sign-up and account settings: email or social registration, passwords, username, app
 * language, activation email, invitations and linking social accounts. Plain calls build a
 * JSONObject with their fields and tokens and pass it to the inherited sendToServer together with
 * the caller's callback. Social registration runs as a chain instead, with this class as its own
 * callback. It stores the caller's callback and data in fields; on the register reply it saves the
 * returned token in DB and links the social account. On that reply it asks ProfileAPI to update
 * the image using the caller's callback. The pending state lives in the singleton, so each social
 * register call replaces it.
 */
package com.evdelix.api;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.db.NextToInvite;
import com.evdelix.db.UserRegister;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAPI extends BaseAPI implements CallBackInterface{
	/**
	 * Values for register's type argument; only the email type is sent straight through with the
	 * caller's callback.
	 */
	public static final String TYPE_REGISTER_EMAIL = "TYPE_REGISTER_EMAIL";
	public static final String TYPE_REGISTER_FACEBOOK = "TYPE_REGISTER_FACEBOOK";
	public static final String TYPE_REGISTER_LINKEDIN = "TYPE_REGISTER_LINKEDIN";
	
	private static RegisterAPI instance = null;
	private String APIMethodRegister = Defines.BASE_URL + "UserRegister";
	private String APIMethodUpdatePassword = Defines.BASE_URL + "UserUpdatePassword";
	private String APIMethodUpdateUsername = Defines.BASE_URL + "UserUpdateUsername";
	private String APIMethodUserAddSocialAccount = Defines.BASE_URL + "UserAddSocialAccount";
	private String APIMethodUserSendActivationEmail = Defines.BASE_URL + "UserSendActivationEmail";
	private String APIMethodUserInvite = Defines.BASE_URL + "UserInvite";
	private String APIMethodUserUpdateAppLanguage = Defines.BASE_URL + "UserUpdateAppLanguage";
	/**
	 * The pending social registration: the caller's callback and data, read back as the chained
	 * replies arrive.
	 */
	private CallBackInterface savedCallBack = null;
    private UserRegister savedUserRegister = null;
	
	public RegisterAPI(Context context) {
		this.mContext = context;
	}
	
	public static RegisterAPI getInstance(Context context){
		if (instance == null){
			instance = new RegisterAPI(context);
		}
		return instance;
	}
	
	/**
	 * Each contact is serialized with Gson and reparsed into a JSONObject. A contact that fails is
	 * left out without notice, so 5 contacts with one failure send an array of 4. The request uses
	 * code 72.
	 */
	public void inviteContacts(NextToInvite invites, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		JSONArray contactsArray = new JSONArray();
		for (int i=0; i<invites.contacts.size(); i++){
            JSONObject o = null;
            try {
                Gson g = new Gson();
                o = new JSONObject(g.toJson(invites.contacts.get(i)));
                contactsArray.put(o);
            }catch (Exception e) {
            }
        }
		
		try {
            obj.put("contacts", contactsArray);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUserInvite, 72, obj, callBack);
    }
	
	public void updateUserAppLanguage(String value, CallBackInterface callBack) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_language", value);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUserUpdateAppLanguage, 75, obj, callBack);
    }
	
	public void updatePassword(String oldPassword, String password, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
            obj.put("old_password", oldPassword);
            obj.put("new_password", password);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdatePassword, 4, obj, callBack);
    }
	
	/**
	 * Sets a new password without the old one, by sending ForceUpdate true. It uses the same
	 * endpoint as updatePassword, but code 88 instead of 4.
	 */
	public void updatePassword2(String password, CallBackInterface callBack) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("new_password", password);
            obj.put("ForceUpdate", true);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdatePassword, 88, obj, callBack);
    }
	
	public void sendActivationEmail(CallBackInterface callBack) {
	    JSONObject obj = new JSONObject();
        try {
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUserSendActivationEmail, 70, obj, callBack);
	}
	
	public void updateUserName(String username, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
            obj.put("username", username);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUpdateUsername, 5, obj, callBack);
    }
	
	/**
	 * Links a social profile with code 48. When this class is the callback, onResponse treats that
	 * code as the cue to start the image update.
	 */
	public void addSocialAccount(String type, String profile, String profileUrl, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
            obj.put("type", type);
            obj.put("profile", profile);
            obj.put("url", profileUrl);
            obj.put("_ApiToken", Defines.API_TOKEN);
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToServer(APIMethodUserAddSocialAccount, 48, obj, callBack);
    }
	
	/**
	 * The email type is sent with code 3 straight to the caller's callback. Facebook and LinkedIn
	 * are sent with code 333 and this class as callback. Any other type stores the fields but
	 * sends nothing.
	 */
	public void register(UserRegister userRegister, String type, CallBackInterface callBack){
		Gson gson = new Gson();
		String jsonStr = gson.toJson(userRegister);

		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (type.equals(TYPE_REGISTER_EMAIL)){
			sendToServer(APIMethodRegister, 3, obj, callBack);
		}else{
		    savedCallBack = callBack;
		    savedUserRegister = userRegister;
		    
		    // Social registrations are routed through this class so the social account and image can be attached afterwards
		    if (type.equals(TYPE_REGISTER_FACEBOOK) || type.equals(TYPE_REGISTER_LINKEDIN)){
		        sendToServer(APIMethodRegister, 333, obj, this);
            }
		}
	}

    /**
     * Gets replies only for the requests this class sent for itself, 333 and 48; any other code is
     * ignored.
     */
    @Override
    public void onResponse(JSONObject response, int method, int data, String data1) {
        // A register reply whose JSON text contains "errors" anywhere, as a key or inside a value,
        // is passed to the caller unchanged, and the chain ends there.
        if (method == 333){
            if (response.toString().contains("errors")){
                savedCallBack.onResponse(response, method, data, data1);
            }else{
                try {
                    // The returned UserToken has to be stored before addSocialAccount, because
                    // that call reads the token from DB for its _UserToken. If the key is missing,
                    // getString throws, and the empty catch ends the chain without calling the
                    // caller back.
                    String myToken = response.getString("UserToken");
                    DB.getInstance(mContext).setToken(myToken);
                    DB.getInstance(mContext).setSocialNetwork(savedUserRegister.socialNework);
                    
                    addSocialAccount(savedUserRegister.socialNework, savedUserRegister.scProfileId, savedUserRegister.socialProfileUrl,
                            this);
                }catch (Exception e) {
                }
            }
        }else if (method == 48){
            // The social-account reply is not inspected. The caller's callback is handed on to
            // ProfileAPI.updateImage, whose two overloads both tag their request with 8.
            try {
                ProfileAPI.getInstance(mContext).updateImage(savedUserRegister.remoteImage, savedCallBack);
            }catch (Exception e) {}
        }
    }

    /**
     * A failure at the register or social-account step reaches the caller with that step's code,
     * 333 or 48. savedCallBack is only set by a social register call.
     */
    @Override
    public void onErrorResponse(VolleyError error, int method) {
        savedCallBack.onErrorResponse(error, method);
    }
}
