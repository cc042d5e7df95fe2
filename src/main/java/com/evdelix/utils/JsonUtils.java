/*
 * Turns JSON text into the app's data objects with Gson, with one static method per target type
 * and none depending on another. Every method builds its own Gson instance, describes the target
 * with a TypeToken, and returns whatever fromJson yields, so calls share no state and may come in
 * any order. Gson returns null for null or empty input, throws JsonSyntaxException on malformed
 * JSON, ignores keys with no matching field, and leaves fields missing from the JSON at their Java
 * defaults.
 */
package com.evdelix.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdelix.db.Comments;
import com.evdelix.db.Companies;
import com.evdelix.db.ContactInviteReport;
import com.evdelix.db.Friends;
import com.evdelix.db.GooglePlace;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.Image;
import com.evdelix.db.ImageReturn;
import com.evdelix.db.Languages;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Messages;
import com.evdelix.db.MessagesThread;
import com.evdelix.db.NewsFeeds;
import com.evdelix.db.Notifications;
import com.evdelix.db.PhoneContact;
import com.evdelix.db.Places;
import com.evdelix.db.PostItem;
import com.evdelix.db.Posts;
import com.evdelix.db.SocialFriends;
import com.evdelix.db.TrainPlace;
import com.evdelix.db.Trip;
import com.evdelix.db.TripInvitations;
import com.evdelix.db.TripParticepents;
import com.evdelix.db.Trips;
import com.evdelix.db.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtils {

    /**
     * For a plain class like User the TypeToken yields the same Type as User.class; the
     * anonymous-subclass form only matters for the generic list methods.
     */
    public static User jsonToUser(String json) {
        Gson gson = new Gson();
        Type UserType = new TypeToken<User>() {}.getType();
        User myUser = gson.fromJson(json,UserType);
        return myUser;
    }

    /**
     * The element type is written fully qualified because the bare name Error would resolve to
     * java.lang.Error, which every Java file imports implicitly.
     */
    public static ArrayList<com.evdelix.db.Error> jsonToErrors(String json) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type at runtime; with ArrayList.class
        // Gson would fill the list with generic maps rather than Error objects. The JSON must be a
        // top-level array, so [{...},{...}] gives a two-element list while a top-level object
        // throws.
        Type UserType = new TypeToken<ArrayList<com.evdelix.db.Error>>() {}.getType();
        ArrayList<com.evdelix.db.Error> errors = gson.fromJson(json,UserType);
        return errors;
    }

    public static Friends jsonToFriends(String json) {
        Gson gson = new Gson();
        Type FriendsType = new TypeToken<Friends>() {}.getType();
        Friends friends = gson.fromJson(json,FriendsType);
        return friends;
    }

    /**
     * Targets SocialFriends, not Friends, so the JSON keys must match that class's fields; keys
     * meant for Friends are dropped silently rather than rejected.
     */
    public static SocialFriends jsonToSocialFreinds(String json) {
        Gson gson = new Gson();
        Type SocialFriendsType = new TypeToken<SocialFriends>() {}.getType();
        SocialFriends friends = gson.fromJson(json, SocialFriendsType);
        return friends;
    }

    public static Messages jsonToMessages(String json)
    {
        Gson gson = new Gson();
        Type MessagesType = new TypeToken<Messages>() {}.getType();
        Messages messages = gson.fromJson(json,MessagesType);
        return messages;
    }
    public static MessagesThread jsonToMessagesThread(String json)
    {
        Gson gson = new Gson();
        Type MessagesThreadType = new TypeToken<MessagesThread>() {}.getType();
        MessagesThread messagesThread = gson.fromJson(json,MessagesThreadType);
        return messagesThread;
    }

    public static Notifications jsonToNotifications(String json)
    {
        Gson gson = new Gson();
        Type NotificationsType = new TypeToken<Notifications>() {}.getType();
        Notifications notifications = gson.fromJson(json,NotificationsType);
        return notifications;
    }

    /**
     * ImageReturn and Image, parsed by the next method, are distinct classes, so a response must
     * go through the method whose class matches its JSON shape; a mismatch produces an object with
     * defaulted fields instead of an error.
     */
    public static ImageReturn JsonToImageReturn(String json)
    {
        Gson gson = new Gson();
        Type ImageReturnType = new TypeToken<ImageReturn>() {}.getType();
        ImageReturn image = gson.fromJson(json,ImageReturnType);
        return image;
    }

    public static Image JsonToImage(String json)
    {
        Gson gson = new Gson();
        Type ImageType = new TypeToken<Image>() {}.getType();
        Image image = gson.fromJson(json,ImageType);
        return image;
    }

    /**
     * jsonToGooglePlace further down targets the separate GooglePlace class; passing one's JSON to
     * the other does not fail but leaves the unmatched fields at their defaults.
     */
    public static GooglePlaces jsonToGooglePlaces(String json)
    {
        Gson gson = new Gson();
        Type GooglePlacesType = new TypeToken<GooglePlaces>() {}.getType();
        GooglePlaces places = gson.fromJson(json,GooglePlacesType);
        return places;
    }

    public static Places jsonToPlaces(String json)
    {
        Gson gson = new Gson();
        Type PlacesType = new TypeToken<Places>() {}.getType();
        Places places = gson.fromJson(json,PlacesType);
        return places;
    }

    public static Companies jsonToCompanies( String json ) {
        Gson gson = new Gson();
        Type CompaniesType = new TypeToken<Companies>() {}.getType();
        Companies companies = gson.fromJson(json,CompaniesType);
        return companies;
    }

    public static Meetings jsonToMeetings(String json) {
        Gson gson = new Gson();
        Type MeetingsType = new TypeToken<Meetings>() {}.getType();
        Meetings meetings = gson.fromJson(json,MeetingsType);
        return meetings;
    }

    public static GooglePlace jsonToGooglePlace( String json) {
        Gson gson = new Gson();
        Type PlaceType = new TypeToken<GooglePlace>() {}.getType();
        GooglePlace place = gson.fromJson(json,PlaceType);
        return place;
    }

    public static Languages jsonToLanguages( String json) {
        Gson gson = new Gson();
        Type LanguageType = new TypeToken<Languages>() {}.getType();
        Languages langs = gson.fromJson(json,LanguageType);
        return langs;
    }

    public static NewsFeeds jsonToNewsFeeds( String json) {
        Gson gson = new Gson();
        Type NewsFeedsType = new TypeToken<NewsFeeds>() {}.getType();
        NewsFeeds feeds = gson.fromJson(json,NewsFeedsType);
        return feeds;
    }

    /**
     * Notifications.Notification is a type nested in Notifications, which lets one notification's
     * JSON be parsed on its own instead of through jsonToNotifications.
     */
    public static Notifications.Notification jsonToNotification(String json) {
        Gson gson = new Gson();
        Type NotificationType = new TypeToken<Notifications.Notification>() {}.getType();
        Notifications.Notification n = gson.fromJson(json,NotificationType);
        return n;
    }

    public static Trips jsonToTrips(String json) {
        Gson gson = new Gson();
        Type TripsType = new TypeToken<Trips>() {}.getType();
        Trips trips = gson.fromJson(json,TripsType);
        return trips;
    }

    public static Posts jsonToPosts(String json ) {
        Gson gson = new Gson();
        Type PostsType = new TypeToken<Posts>() {}.getType();
        Posts posts = gson.fromJson(json,PostsType);
        return posts;
    }

    /**
     * Returns a single PostItem, while jsonToPosts targets the Posts class; the caller picks the
     * method by the JSON it received.
     */
    public static PostItem jsonToPost(String json) {
        Gson gson = new Gson();
        Type PostType = new TypeToken<PostItem>() {}.getType();
        PostItem post = gson.fromJson(json,PostType);
        return post;
    }

    public static Comments jsonToComments(String json) {
        Gson gson = new Gson();
        Type CommentsType = new TypeToken<Comments>() {}.getType();
        Comments comments = gson.fromJson(json,CommentsType);
        return comments;
    }

    public static TripParticepents JsonToTripParticepents(String json) {
        Gson gson = new Gson();
        Type TripParticepentsType = new TypeToken<TripParticepents>() {}.getType();
        TripParticepents parts = gson.fromJson(json,TripParticepentsType);
        return parts;
    }

    public static TripInvitations JsonToTripInvitations(String json) {
        Gson gson = new Gson();
        Type TripInvitationsType = new TypeToken<TripInvitations>() {}.getType();
        TripInvitations parts = gson.fromJson(json,TripInvitationsType);
        return parts;
    }

    public static Trip jsonToTrip(String json) {
        Gson gson = new Gson();
        Type TripType = new TypeToken<Trip>() {}.getType();
        Trip trip = gson.fromJson(json,TripType);
        return trip;
    }

    public static MeetingItem jsonToMeeting(String json) {
        Gson gson = new Gson();
        Type MeetingItemType = new TypeToken<MeetingItem>() {}.getType();
        MeetingItem meetingItem = gson.fromJson(json,MeetingItemType);
        return meetingItem;
    }

    /**
     * Like jsonToErrors this expects a top-level JSON array: "[]" yields an empty list, while null
     * or empty input yields null, so callers have to check both cases.
     */
    public static ArrayList<com.evdelix.db.PhoneContact> jsonToInviteContactList(String json) {
        Gson gson = new Gson();
        Type PhoneContactType = new TypeToken<ArrayList<PhoneContact>>() {}.getType();
        ArrayList<com.evdelix.db.PhoneContact> contacts = gson.fromJson(json,PhoneContactType);
        return contacts;
    }

    /**
     * Same array handling as jsonToInviteContactList, with ContactInviteReport as the element type
     * carried by the TypeToken.
     */
    public static ArrayList<ContactInviteReport> jsonToContactsReport(String json) {
        Gson gson = new Gson();
        Type ContactInviteReportType = new TypeToken<ArrayList<ContactInviteReport>>() {}.getType();
        ArrayList<ContactInviteReport> contacts = gson.fromJson(json,ContactInviteReportType);
        return contacts;
    }

    public static TrainPlace jsonToTrainPlace(String json) {
        Gson gson = new Gson();
        Type TrainPlaceType = new TypeToken<TrainPlace>() {}.getType();
        TrainPlace tplace = gson.fromJson(json,TrainPlaceType);
        return tplace;
    }
}
