/*
 * Builds JSON bodies for trip operations: reading, creating, updating and deleting trips,
 * invitations, joining and leaving, membership, search and attaching meetings. Every method
 * follows the same order. It creates a JSONObject, puts its fields, adds Defines.API_TOKEN and the
 * user token from DB, then calls sendToServer with one endpoint URL and a number fixed per method.
 * getTripUsers and getTripMeetings use the sendToServer overload that takes two extra values,
 * which travel beside the body. Nothing is checked or returned locally, and results reach only the
 * CallBackInterface.
 */
package com.evdelix.api;

import android.content.Context;

import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;

import org.json.JSONException;
import org.json.JSONObject;

public class TripsAPI extends BaseAPI {
	/**
	 * Holds the shared instance. The first context passed to getInstance is the one kept, and
	 * later context arguments have no effect. The public constructor can still make separate
	 * instances.
	 */
	private static TripsAPI instance;

	/**
	 * Endpoint URLs, each Defines.BASE_URL plus the endpoint name, fixed once the instance is
	 * constructed.
	 */
	private String APIMethodTrip = Defines.BASE_URL + "Trip";
	private String APIMethodTripCreate = Defines.BASE_URL + "TripCreate";
	private String APIMethodTripUpdate = Defines.BASE_URL + "TripUpdate"; 
	private String APIMethodTripInvite = Defines.BASE_URL + "TripInvite";
	private String APIMethodTripJoin = Defines.BASE_URL + "TripJoin";
	private String APIMethodTripLeave = Defines.BASE_URL + "TripLeave";
	private String APIMethodTripUsers = Defines.BASE_URL + "TripUsers";	
	private String APIMethodMeetingTripAttach = Defines.BASE_URL + "MeetingTripAttach";
	private String APIMethodMeetingTripDetach = Defines.BASE_URL + "MeetingTripDetach";
	private String APIMethodTripMeetings = Defines.BASE_URL + "TripMeetings";
	private String APIMethodUserTrips = Defines.BASE_URL + "UserTrips";
	private String APIMethodTripRemoveUser = Defines.BASE_URL + "TripRemoveUser";
	private String APIMethodSearchTrips = Defines.BASE_URL + "SearchTrips";
	private String APIMethodTripDelete = Defines.BASE_URL + "TripDelete";
	private String APIMethodTripInvitations = Defines.BASE_URL + "TripInvitations";
	private String APIMethodTripRemoveInvite = Defines.BASE_URL + "TripRemoveInvite";

	public TripsAPI(Context context) {
		mContext = context;
	}

	public static TripsAPI getInstance(Context context) {
		if (instance == null) {
			instance = new TripsAPI(context);
		}
		return instance;
	}
	
	/**
	 * Page and limit are fixed at 1 and 1000 rather than taken from the caller, so one call covers
	 * only what the server returns for a single page of 1000.
	 */
	public void getTripInvitations(int trip_id, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try {
			obj.put("trip_id", trip_id);
			obj.put("page", 1);
			obj.put("limit", 1000);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripInvitations, 81, obj, callBack);
	}
	
	/**
	 * The argument is sent under the key id, not user_id, so what it identifies is decided by the
	 * TripRemoveInvite endpoint.
	 */
	public void removeTripInvitation(int user_id, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", user_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch(JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripRemoveInvite, 82, obj, callBack);
	}
	/**
	 * deleteTrip, getTrip and leaveTrip each send a body of just id and the two tokens, and only
	 * the endpoint and number tell them apart.
	 */
	public void deleteTrip(int id, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripDelete, 68, obj, callBack);
	}

	/**
	 * q is put as given. Under org.json a null value removes the key, so a null q sends paging
	 * alone.
	 */
	public void searchTrips(String q, int page, int limit, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try {
			obj.put("q", q);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodSearchTrips, 66, obj, callBack);
	}

	/**
	 * Unlike removeTripInvitation, this names both the trip and the user, under trip_id and
	 * user_id.
	 */
	public void removeUser(int trip_id, int user_id, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try {
			obj.put("trip_id", trip_id);
			obj.put("user_id", user_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripRemoveUser, 62, obj, callBack);
	}

	/**
	 * The user_id argument goes out under the key id, while type is sent unchanged alongside the
	 * paging values.
	 */
	public void getTrips(String type, int user_id, int page, int limit, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", user_id);
			obj.put("type", type);
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodUserTrips, 55, obj, callBack);
	}

	public void getTrip(int id, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTrip, 36, obj, callBack);
	}

	public void createTrip(String title, String description, String privacy, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", title);
			// description must not be null. equals is called on it, and a NullPointerException is
			// not caught by the JSONException handler. An empty description leaves the key out of
			// the body.
			if (!description.equals("")) {
				obj.put("description", description);
			}
			obj.put("privacy", privacy);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripCreate, 37, obj, callBack);
	}

	public void updateTrip(int id, String title, String description, String privacy, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("title", title);
			// Sent even when empty, so that an emptied description clears the stored one.
			obj.put("description", description);
			obj.put("privacy", privacy);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripUpdate, 38, obj, callBack);
	}

	/**
	 * user_id and name are skipped when null, while email and custom are put unconditionally.
	 * org.json removes a key whose value is null, so those two also drop out when null. The trip
	 * goes under id, and user_id is a string here rather than an int.
	 */
	public void inviteToTrip(int trip_id, String type, String user_id, String email, String custom, String name,
			CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", trip_id);
			obj.put("type", type);
			if (user_id != null)
				obj.put("user_id", user_id);
			obj.put("email", email);
			obj.put("custom", custom);
			if (name != null)
				obj.put("name", name);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripInvite, 39, obj, callBack);
	}

	/**
	 * The type string is sent unchanged with the trip id, and no value is checked here.
	 */
	public void joinTrip(int id, String type, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("type", type);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripJoin, 40, obj, callBack);
	}

	public void leaveTrip(int id, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToServer(APIMethodTripLeave, 41, obj, callBack);
	}	

	public void getTripUsers(int id, String type, CallBackInterface callBack) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("type", type);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// id and type are put in the body and are also handed again to the six-argument
		// sendToServer overload.
		sendToServer(APIMethodTripUsers, 42, obj, id, type, callBack);
	}
	
	/**
	 * Attach and detach send the same trip_id and meeting_id body and differ only in endpoint and
	 * the number 43 or 44.
	 */
	public void attachTripToMeeting(int trip_id, int meeting_id, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try{
			obj.put("trip_id", trip_id);
			obj.put("meeting_id", meeting_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		}catch (JSONException e){
			e.printStackTrace();
		}
		sendToServer(APIMethodMeetingTripAttach, 43, obj, callBack);
	}
	public void detachMeetingFromTrip(int trip_id, int meeting_id, CallBackInterface callBack){
		JSONObject obj = new JSONObject();
		try{
			obj.put("trip_id", trip_id);
			obj.put("meeting_id", meeting_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		}catch (JSONException e){
			e.printStackTrace();
		}
		sendToServer(APIMethodMeetingTripDetach, 44, obj, callBack);
	}

	/**
	 * tripType and type are never put in the body. They reach only the sendToServer overload, so
	 * the request asks for meetings by id and paging alone.
	 */
	public void getTripMeetings(int id, int page, int limit, int tripType, String type, CallBackInterface callBack) {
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
		sendToServer(APIMethodTripMeetings, 45, obj, tripType, type, callBack);
	}
	


}
