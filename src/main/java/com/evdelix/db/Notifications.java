/*
 * Page of notifications with paging info, plus the type strings that a notification's type field
 * is compared against. DB stores the whole page as JSON and also keeps single Notification objects
 * in a pending push list, looked up by id. Each Notification carries references to a friend, trip,
 * meeting, post and comment, with viewed as a string and read as a boolean.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Notifications implements Serializable{

    private static final long serialVersionUID = -1750319517091582476L;
    public static final String FriendRequestType = "FriendRequest";
    public static final String FriendJoinedType = "FriendJoined";
    public static final String MeetingChangedType = "MeetingChanged";
    public static final String MeetingDelayedType= "MeetingDelayed";
    public static final String MeetingCancelledType = "MeetingCancelled";
    public static final String MeetingReminderType = "MeetingReminder";
    public static final String SittingRequestType = "SittingRequest";
    public static final String SittingRequestApprovedType = "SittingRequestApproved";
    public static final String SittingRequestDecllinedType = "SittingRequestDeclined";
    public static final String NewTripType = "NewTrip";
    public static final String NewTripPost = "NewTripPost";
    public static final String NewMeetingPost = "NewMeetingPost";
    public static final String TripInvitation = "TripInvitation";
    /**
     * Constant names and values differ here: TripFollowerRequest holds "TripFollowerInvitation",
     * TripFollowerRequest2 holds "TripFollowerRequest", and TripParticipantRequest holds
     * "TripParticipantInvitation".
     */
    public static final String TripFollowerRequest = "TripFollowerInvitation";
    public static final String TripFollowerRequest2 = "TripFollowerRequest";
    public static final String TripParticipantRequest = "TripParticipantInvitation";
    public static final String TripRequestApproved = "TripRequestApproved";
    public static final String UserJoinedType = "UserJoined";
    public static final String NewMessage = "NewMessage";
    public static final String FriendRequestApprovedType = "FriendRequestApproved";
    public static final String TripInvitationApprovedType = "TripInvitationApproved";
    public static final String TripChanged = "TripChanged";

    public ArrayList<Notification> items;
    public NotificationsInfo info;

    public class NotificationsInfo implements Serializable {
        public int total;
        public int items;
        public int pages;
        public int page;
    }

    /**
     * Non-static inner class. DB finds entries by id but removes them from lists by identity,
     * since equals is not overridden.
     */
    public class Notification implements Serializable {
        public int id;
        public String type;
        public User friend;
        public int friend_id;
        public Trip trip;
        public MeetingItem meeting;
        public PostItem post;
        public String viewed;
        public boolean read;
        public String title;
        public String image;
        public String created;
        public CommentItem comment;
    }
}
