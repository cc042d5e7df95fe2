/*
 * Serializable user profile combining personal details, images, languages, privacy settings,
 * linked social accounts, relationship flags such as isFriend and friendRequest, and unread and
 * unviewed counters. Nested SocialAccount and Privacy classes are non-static, so each of their
 * instances is made through an enclosing User. Four shared status strings sit beside the fields.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable
{
	private static final long serialVersionUID = 3705311439966765972L;
	public int id;
	public String fname;
	public String lname;
	public String email;
	public String mobile;
	public String address;
	public String work;
	public String gender;
	public String birthdate;
	public Image image;
	public Image image_large;
	public String preferences;
	public String app_language;
	public ArrayList<String> languages;
	public String description;
	public Privacy privacy;
	public ArrayList<SocialAccount> accounts;
	public String username;
	public int total_friends;
	public boolean isFriend;
	public boolean friendRequest;
	public boolean friendRequestSentByMe;
	public String SittingRequest; //if the current user made a sitting request to this user
	public DatesItem dates; //start_date for farst memet end date for last moment
	public String lastvisit;
	public boolean email_activation_expired;
	public int unread_messages;
	public int unview_notifications;
	public boolean push_notifications;
	public String marital_status;
	public String hobbies;
	public String education;
	public String religion;
	public int friendRequestNotificationId;
	public boolean friend;
	
	/**
	 * These status strings are static but not final, so they are shared by every User and an
	 * assignment changes them for all readers.
	 */
	public static String noneType = "none";
	public static String pendingType = "pending";
	public static String approvedType = "approved";
	public static String declinedType = "declined";
	
	public class SocialAccount implements Serializable
	{
		private static final long serialVersionUID = -2376869160267119815L;
		public String type;
		public String profile;
		public String url;
	}
	
	/**
	 * Holds one string per profile area, kept apart from the matching User fields, so changing one
	 * leaves the other as it was.
	 */
	public class Privacy implements Serializable
	{
		private static final long serialVersionUID = 6099367473023741203L;
		public String hobbies;
		public String gender;
		public String birthdate;
		public String address; //current_live
		public String work; //current_occupation
		public String trips;
		public String friends;
		public String languages;
		public String description;
		public String marital_status;
		public String education;
		public String religion;
	}
}
