/*
 * Builds JSON request bodies for the meeting and travel endpoints and passes each with its URL, an
 * integer and the callback to the inherited sendToServer. These endpoints cover meeting lookup,
 * creation, joining, leaving, participants and search, flight statistics, flight and train
 * schedule search, and sitting requests. Every method that builds a body adds Defines.API_TOKEN as
 * _ApiToken and the token read from DB as _UserToken. Optional inputs are left out of the body:
 * null parts in createMeeting, the route or the number in searchFlights, and empty strings or -1
 * ids in searchMeeting. A JSONException while filling a body is only printed, and the partly
 * filled body is still sent.
 */
package com.evdelix.api;

import android.content.Context;

import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.db.MeetingItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingAPI extends BaseAPI {

	/**
	 * Built from the first Context given to getInstance and reused afterwards.
	 */
	private static MeetingAPI instance;

	public MeetingAPI(Context c) {

		mContext = c;
	}

	public static MeetingAPI getInstance(Context context) {
		if (instance == null)
			instance = new MeetingAPI(context);
		return instance;
	}

	/**
	 * Each endpoint URL is Defines.BASE_URL plus a fixed name. Both GetFlightStatsByAirline
	 * overloads use the same URL and the same integer 63.
	 */
	private String APIMethodMeetingTypes = Defines.BASE_URL + "MeetingTypes";
	private String APIMethodMeetingCreate = Defines.BASE_URL + "MeetingCreate";
	private String APIMethodMeetingJoin = Defines.BASE_URL + "MeetingJoin";
	private String APIMethodMeetingLeave = Defines.BASE_URL + "MeetingLeave";
	private String APIMethodMeetingTripDetachMeetingLeave = Defines.BASE_URL + "MeetingTripDetachMeetingLeave";
	private String APIMethodMeetingUsers = Defines.BASE_URL + "MeetingUsers";
	private String APIMethodUserMeeting = Defines.BASE_URL + "UserMeeting";
	private String APIMethodSearchMeetings = Defines.BASE_URL + "SearchMeetings";
	private String APIMethodMeeting = Defines.BASE_URL + "Meeting";
	private String APIMethodMeetingUpdate = Defines.BASE_URL + "MeetingUpdate";
	private String APIMethodGetFlightStatsByAirline = Defines.BASE_URL + "GetFlightStatsByAirline";
	private String APIMethodGetFlightStatsByAirports = Defines.BASE_URL + "GetFlightStatsByAirports";
	private String APIMethodUserUnconnectedMeeting = Defines.BASE_URL + "UserUnconnectedMeeting";
	private String APIMethodSittingRequest = Defines.BASE_URL + "SittingRequest";
	private String APIMethodSearchFlights = Defines.BASE_URL + "SearchFlights";
	private String APIMethodGetTrainSchedule = Defines.BASE_URL + "GetTrainSchedule";
	private String APIMethodGetUserUpcomingFlightMeeting = Defines.BASE_URL+ "GetUserUpcomingFlightMeeting";
	
	/**
	 * The body carries nothing but the two tokens.
	 */
	public void getUserUpcomingFlightMeeting(final CallBackInterface callBack)
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		sendToServer(APIMethodGetUserUpcomingFlightMeeting, 90, obj, callBack);
		
	}
	
	/**
	 * The user_id argument is sent under the key "id".
	 */
	public void getUserUnconnectedMeeting(int user_id,final CallBackInterface callBack)
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("id", user_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		sendToServer(APIMethodUserUnconnectedMeeting, 65, obj, callBack);
		
	}
	
	public void createSittingRequest(int user_id,int meeting_id,final CallBackInterface callBack)
	{
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("user_id", user_id);
			obj.put("meeting_id", meeting_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		

		sendToServer(APIMethodSittingRequest, 69, obj, callBack);
		
	}
	
	/**
	 * The users_in_place flag is sent under the key "users_in_places".
	 */
	public void getMeeting(int meeting_id, boolean users_in_place, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("id", meeting_id);
			obj.put("users_in_places", users_in_place);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodMeeting, 39, obj, callBack);

	}

	/**
	 * meeting.type and meeting.dates are dereferenced without checks. A null there throws a
	 * NullPointerException, which the JSONException handler does not catch.
	 */
	public void createMeeting(MeetingItem meeting, final CallBackInterface callBack) {
		JSONObject obj = null;

		try {
			obj = new JSONObject();

			obj.put("meeting_type_id", meeting.type.id);
			obj.put("start_date", meeting.dates.start);
			obj.put("end_date", meeting.dates.end);
			// A place sends its google_place_id when set and otherwise its own id. For example, a
			// from_place with google_place_id null and id 12 gives from_place_id 12.
			if (meeting.from_place != null)
				obj.put("from_place_id",meeting.from_place.google_place_id == null?meeting.from_place.id:meeting.from_place.google_place_id);
			if (meeting.to_place != null)
				obj.put("to_place_id",meeting.to_place.google_place_id == null? meeting.to_place.id  :meeting.to_place.google_place_id);
			if (meeting.company != null)
				obj.put("company_id",meeting.company.id);
			// Transportation name and number are both sent only when transportation is non-null.
			if (meeting.transportation != null)
				obj.put("transportation_name",meeting.transportation.name);
			if (meeting.transportation != null)
				obj.put("transportation_number", meeting.transportation.number);
			// JSONObject.put with a null value removes the key, so a null description is left out
			// of the body.
			obj.put("description", meeting.description);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodMeetingCreate, 33, obj, callBack);
	}

	public void updateMeeting() {
	}

	public void getFlightStatsByAirports(String start_date, int from_place_id, int to_place_id, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("start_date", start_date);
			obj.put("from_place_id", from_place_id);
			obj.put("to_place_id", to_place_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodGetFlightStatsByAirports, 64, obj, callBack);

	}

	/**
	 * This overload has no company_id; the other sends the same fields plus company_id.
	 */
	public void GetFlightStatsByAirline(String start_date, String company_code, String transportation_number, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("start_date", start_date);
			obj.put("company_code", company_code);
			obj.put("transportation_number", transportation_number);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodGetFlightStatsByAirline, 63, obj, callBack);

	}

	public void GetFlightStatsByAirline(String start_date, int company_id, String company_code, String transportation_number, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("start_date", start_date);
			obj.put("company_id", company_id);
			obj.put("company_code", company_code);
			obj.put("transportation_number", transportation_number);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodGetFlightStatsByAirline, 63, obj, callBack);

	}

	/**
	 * The meeting id goes under "id", while page, limit and onlyFriends pass through unchanged.
	 */
	public void getMeetingParticepents(int meeting_id, int page, int limit ,boolean onlyFriends, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("id", meeting_id);
			obj.put("page", page);
			obj.put("onlyFriends", onlyFriends);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodMeetingUsers, 36, obj, callBack);

	}

	public void joinMeeting(int id, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("id", id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodMeetingJoin, 34, obj, callBack);

	}

	public void leaveMeeting(int id, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("id", id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodMeetingLeave, 35, obj, callBack);

	}

	/**
	 * Sends both the trip and meeting ids in one request, unlike leaveMeeting, which sends only
	 * the meeting id.
	 */
	public void leaveMeetingAndTrip(int trip_id, int meeting_id, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("trip_id", trip_id);
			obj.put("meeting_id", meeting_id);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodMeetingTripDetachMeetingLeave, 61, obj, callBack);

	}

	public void getUsers() {
	}

	public void getMeetingsForUser() {
	}

	/**
	 * A non-null transportation_number replaces the route. Number "123" with places 4 and 9 sends
	 * only transportation_number and start_date. A null number sends from_place_id 4 and
	 * to_place_id 9 instead.
	 */
	public void searchFlights(String start_date, int from_place_id, int to_place_id, String transportation_number, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {

			if (transportation_number == null) {
				obj.put("from_place_id", from_place_id);
				obj.put("to_place_id", to_place_id);
			} else
				obj.put("transportation_number", transportation_number);

			obj.put("start_date", start_date);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodSearchFlights, 80, obj, callBack);

	}

	/**
	 * Stop ids and the date are strings passed through as given.
	 */
	public void searchTrainSchedule(String from_stop_id, String to_stop_id, String from_date, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {

			obj.put("from_stop_id", from_stop_id);
			obj.put("to_stop_id", to_stop_id);
			obj.put("from_date", from_date);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodGetTrainSchedule, 86, obj, callBack);

	}

	/**
	 * The six string filters must be non-null, since equals is called on each of them; an empty
	 * string leaves that key out.
	 */
	public void searchMeeting(String q, String day, String month, String from, String to, int meeting_type_id, int from_place_id, int to_place_id, String transportation_number, int company_id,
			int page, int limit, final CallBackInterface callBack) {
		JSONObject obj = new JSONObject();

		try {
			if (!q.equals(""))
				obj.put("q", q);
			if (!day.equals(""))
				obj.put("day", day);
			if (!month.equals(""))
				obj.put("month", month);
			if (!from.equals(""))
				obj.put("from", from);
			if (!to.equals(""))
				obj.put("to", to);
			if (!transportation_number.equals(""))
				obj.put("transportation_number", transportation_number);

			// meeting_type_id is always sent as given, with no -1 check.
			obj.put("meeting_type_id", meeting_type_id);
			// -1 means "not set" and is sent as null
			obj.put("from_place_id", from_place_id == -1 ? null : Integer.valueOf(from_place_id));
			// Integer.valueOf keeps both ternary branches as objects, so no unboxing happens.
			// Because put with null removes the key, an id of -1 leaves that field out; for
			// example, company_id -1 produces no company_id key.
			obj.put("to_place_id", to_place_id == -1 ? null : Integer.valueOf(to_place_id));
			obj.put("company_id", company_id == -1 ? null : Integer.valueOf(company_id));
			obj.put("page", page);
			obj.put("limit", limit);
			obj.put("_ApiToken", Defines.API_TOKEN);
			obj.put("_UserToken", DB.getInstance(mContext).getToken());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.sendToServer(APIMethodSearchMeetings, 38, obj, callBack);

	}
}
