/*
 * One news feed entry. Its type string is one of the TYPE constants, and the user, friend, meeting
 * and trip fields are separate object references alongside an id and a creation time.
 */
package com.evdelix.db;

import java.io.Serializable;

public class NewsFeedsItem implements Serializable {

    private static final long serialVersionUID = -853908059832497856L;
    /**
     * Type values as they appear in the type field; the welcome suggestion value is "Suggest".
     */
    public static final String TYPE_NEW_POST_COMMENT = "NewPostComment";
    public static final String TYPE_NEW_MEETING_POST = "NewMeetingPost";
    public static final String TYPE_INVITE_USERS = "InviteUsers";
    public static final String TYPE_PROFILE_COMPLETE = "ProfileCompleteRequest";
    public static final String TYPE_WELCOME = "Welcome";
    public static final String TYPE_NEW_FRIENDSHIP = "NewFriendship";
    public static final String TYPE_MEETING_USER_JOIN = "MeetingUserJoined";
    public static final String TYPE_TRIP_FOLLOW = "TripFollow";
    public static final String TYPE_TRIP_UNFOLLOW = "TripUnfollow";
    public static final String TYPE_WELCOME_SUGGEST = "Suggest";

    public int id;
    public String type;
    public User user;
    public User friend;
    public MeetingItem meeting;
    public Trip trip;
    public String created;
}
