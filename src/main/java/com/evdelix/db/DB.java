/*
 * Persists app state in one private SharedPreferences file through a lazily created singleton.
 * Plain values such as the token, device id, social network, flags and a long counter are stored
 * directly. Objects such as the user, friends, trips, messages, news feeds and notifications are
 * converted to JSON with one shared Gson instance and stored as strings under fixed keys. Each
 * write builds its own editor and calls commit(), so the write finishes synchronously before the
 * method returns. Pending push notifications are kept as one JSON list that is read, changed and
 * written back whole on every add or remove.
 */
package com.evdelix.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds local data for newto app.
 *
 */
public class DB {

    /**
     * Single shared instance; the first getInstance call creates it and later calls reuse it.
     */
    private static DB instance;

    /**
     * Name of the preferences file that holds every key below.
     */
    private static final String SHARED_PREFS = "com.evdelix.sharedprefs";
    private static final String DEVICE = "com.evdelix.user_device";
    private static final String TOKEN = "com.evdelix.token";
    private static final String SOCIAL_NETWORK = "com.evdelix.social_network";

    private static final String MENU_FRIENDS = "com.evdelix.menu_friends";
    private static final String MENU_TRIPS = "com.evdelix.menu_trips";
    private static final String MENU_FOLLOW_TRIPS = "com.evdelix.menu_follow_trips";

    private static final String PENDING_TRAVELHOODS = "com.evdelix.pending.travelhoods";
    private static final String PUSH_NOTIFICATIONS = "com.evdelix.pending.push_notifications";

    private static final String FIRST_TIME_TOUR = "com.evdelix.first_time_tour";
    private static final String FIRST_TIME_LOGIN = "com.evdelix.first_time_login";

    private static final String MESSAGES = "com.evdelix.user_messages";
    private static final String NOTIFICATIONS = "com.evdelix.notifications";
    private static final String NEWS_FEEDS = "com.evdelix.news_feeds";
    private static final String USER = "com.evdelix.user_info";
    private static final String FACEBOOK_SOCIAL_PROFILE = "com.evdelix.facebook_social_profile";

    /**
     * Key for a long value whose read default is 0 when it has never been set.
     */
    private static final String SC_LAST_GET_FREINDS = "com.evdelix.sc_last_get_freinds";

    /**
     * Context captured from the first getInstance call; later calls with another context do not
     * replace it.
     */
    private Context mContext;
    private Gson gson;

    /**
     * Returns the singleton and builds it only when none exists yet, so the first caller's context
     * serves every later preferences lookup.
     */
    public static DB getInstance(final Context ctx) {
        if (instance == null) {
            instance = new DB(ctx);
        }
        return instance;
    }

    private DB(final Context ctx) {
        this.mContext = ctx;
        gson = new Gson();
    }

    /**
     * Fetches the preferences file on each call instead of caching it; MODE_PRIVATE limits access
     * to this app.
     */
    private SharedPreferences getSharedPref() {
        return mContext.getSharedPreferences(DB.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each setter opens a new editor and commits one key; commit() blocks until the write is done.
     */
    public void setScLastGetFriends(long value) {
        this.getSharedPref().edit().putLong(DB.SC_LAST_GET_FREINDS, value).commit();
    }

    /**
     * Returns 0 until setScLastGetFriends has run.
     */
    public long getScLastGetFriends() {
        return this.getSharedPref().getLong(DB.SC_LAST_GET_FREINDS, 0L);
    }

    public void setSocialNetwork(String value) {
        this.getSharedPref().edit().putString(DB.SOCIAL_NETWORK, value).commit();
    }

    public String getSocialNetwork() {
        return this.getSharedPref().getString(DB.SOCIAL_NETWORK, "");
    }

    /**
     * Stores the user as JSON text; getUser parses it back with the same Gson instance.
     */
    public void setUser(User value) {
        this.getSharedPref().edit().putString(DB.USER, gson.toJson(value)).commit();
    }

    public void setDeviceID(String value) {
        this.getSharedPref().edit().putString(DB.DEVICE, value).commit();
    }

    public String getDeviceID() {
        return this.getSharedPref().getString(DB.DEVICE, "");
    }

    /**
     * The anonymous TypeToken subclass supplies the target type that Gson parses the stored string
     * into.
     */
    public User getUser() {
        Type userTypeObj = new TypeToken<User>() {
        }.getType();
        return (User) gson.fromJson(this.getSharedPref().getString(DB.USER, ""), userTypeObj);
    }

    public void setMenuFriends(String json) {
        this.getSharedPref().edit().putString(DB.MENU_FRIENDS, json).commit();
    }

    /**
     * Only the exact string "participant" selects the participant trips key. Any other value,
     * including a differently cased one, writes the follow trips key, and a null type throws
     * before anything is written.
     */
    public void setMenuTrips(String type, String json) {
        if (type.equals("participant"))
            this.getSharedPref().edit().putString(DB.MENU_TRIPS, json).commit();
        else
            this.getSharedPref().edit().putString(DB.MENU_FOLLOW_TRIPS, json).commit();
    }

    public Friends getFriends() {
        Type friendsTypeObj = new TypeToken<Friends>() {
        }.getType();
        return (Friends) gson.fromJson(this.getSharedPref().getString(DB.MENU_FRIENDS, ""), friendsTypeObj);
    }

    /**
     * Reads from the same key that setMenuTrips chose for this type: "participant" reads
     * MENU_TRIPS and any other string reads MENU_FOLLOW_TRIPS.
     */
    public Trips getTrips(String type) {
        Type TripsTypeObj = new TypeToken<Trips>() {
        }.getType();

        if (type.equals("participant"))
            return (Trips) gson.fromJson(this.getSharedPref().getString(DB.MENU_TRIPS, ""), TripsTypeObj);
        else
            return (Trips) gson.fromJson(this.getSharedPref().getString(DB.MENU_FOLLOW_TRIPS, ""), TripsTypeObj);
    }

    /**
     * Loads the stored list, appends the notification and writes the whole list back; two calls in
     * turn leave a list of two entries.
     */
    public void addPendingPushNotifications(final Notifications.Notification notification) {
        Type PushTypeObj = new TypeToken<ArrayList<Notifications.Notification>>() {
        }.getType();
        ArrayList<Notifications.Notification> notifications = (ArrayList<Notifications.Notification>) gson.fromJson(this.getSharedPref()
                .getString(DB.PUSH_NOTIFICATIONS, ""), PushTypeObj);
        // Starts a fresh list when parsing produced nothing, as on first use or after
        // clearAllPendingPushNotifications.
        if (notifications == null) {
            notifications = new ArrayList<Notifications.Notification>();
        }
        notifications.add(notification);
        this.getSharedPref().edit()
                .putString(DB.PUSH_NOTIFICATIONS, gson.toJson(notifications, PushTypeObj)).commit();
    }

    /**
     * The result may be null when no list has been stored; addPendingPushNotifications guards the
     * same case.
     */
    public ArrayList<Notifications.Notification> getPendingPushNotifications() {
        Type PushTypeObj = new TypeToken<ArrayList<Notifications.Notification>>() {
        }.getType();
        return (ArrayList<Notifications.Notification>) gson.fromJson(this.getSharedPref().getString(DB.PUSH_NOTIFICATIONS, ""),
                PushTypeObj);
    }

    /**
     * Scans the list in order and returns the first notification whose id matches, or null when
     * none does. The returned object is the list's own element, which removePendingNotification
     * relies on.
     */
    private Notifications.Notification getPN(final ArrayList<Notifications.Notification> notifications, final int id) {
        Notifications.Notification retPN = null;
        for (int i = 0; i < notifications.size(); i++) {
            Notifications.Notification pn = notifications.get(i);
            if (pn.id == id) {
                retPN = pn;
                break;
            }
        }
        return retPN;
    }

    /**
     * Loads the list, removes the entry with the given id and writes the list back.
     */
    public void removePendingNotification(final int id) {
        Type PushTypeObj = new TypeToken<ArrayList<Notifications.Notification>>() {
        }.getType();
        ArrayList<Notifications.Notification> notifications = (ArrayList<Notifications.Notification>) gson.fromJson(this.getSharedPref()
                .getString(DB.PUSH_NOTIFICATIONS, ""), PushTypeObj);

        if (notifications != null) {
            // Any exception raised during the remove or write is swallowed; if it occurs before
            // commit, the stored list stays as it was.
            try {
                // Notification does not override equals, so remove matches by identity, which
                // works because getPN returns the same element. With no match, null is passed,
                // nothing is removed unless the list holds a null entry, and the unchanged list is
                // still rewritten.
                notifications.remove(this.getPN(notifications, id));
                this.getSharedPref().edit()
                        .putString(DB.PUSH_NOTIFICATIONS, gson.toJson(notifications, PushTypeObj))
                        .commit();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Writes an empty string instead of removing the key, so readers get the same value as when
     * nothing was ever stored.
     */
    public void clearAllPendingPushNotifications() {
        this.getSharedPref().edit().putString(DB.PUSH_NOTIFICATIONS, "").commit();
    }

    public void setFirstTimeTour(boolean value) {
        this.getSharedPref().edit().putBoolean(DB.FIRST_TIME_TOUR, value).commit();
    }

    /**
     * Works like the other setters but prints any exception instead of passing it on.
     */
    public void setFirstTimeLogin(boolean value){
        try{
            this.getSharedPref().edit().putBoolean(DB.FIRST_TIME_LOGIN, value).commit();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true until setFirstTimeLogin stores a value; getFirstTimeTour follows the same rule
     * for its own key.
     */
    public boolean getFirstTimeLogin(){
        return this.getSharedPref().getBoolean(DB.FIRST_TIME_LOGIN, true);
    }

    public boolean getFirstTimeTour(){
        return this.getSharedPref().getBoolean(DB.FIRST_TIME_TOUR, true);
    }

    public void setMessages(Messages value) {
        this.getSharedPref().edit().putString(DB.MESSAGES, gson.toJson(value)).commit();
    }

    public Messages getMessages() {
        Type messagesTypeObj = new TypeToken<Messages>() {
        }.getType();
        return (Messages) gson.fromJson(this.getSharedPref().getString(DB.MESSAGES, ""), messagesTypeObj);
    }

    public void setNewsFeeds(NewsFeeds value) {
        this.getSharedPref().edit().putString(DB.NEWS_FEEDS, gson.toJson(value)).commit();
    }

    public NewsFeeds getNewsFeeds() {
        Type newsFeedsTypeObj = new TypeToken<NewsFeeds>() {
        }.getType();
        return (NewsFeeds) gson.fromJson(this.getSharedPref().getString(DB.NEWS_FEEDS, ""), newsFeedsTypeObj);
    }

    public void setNotifications(Notifications value) {
        this.getSharedPref().edit().putString(DB.NOTIFICATIONS, gson.toJson(value)).commit();
    }

    public Notifications getNotifications() {
        Type notificationsTypeObj = new TypeToken<Notifications>() {
        }.getType();
        return (Notifications) gson.fromJson(this.getSharedPref().getString(DB.NOTIFICATIONS, ""),
                notificationsTypeObj);
    }

    public void setToken(String value) {
        this.getSharedPref().edit().putString(DB.TOKEN, value).commit();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public String getToken() {
        return this.getSharedPref().getString(DB.TOKEN, "");
    }
}
