/*
 * Serializable trip record combining text fields, dates, counts, its creator, its meetings and the
 * current viewer's follow and join flags.
 */
package com.evdelix.db;

import java.io.Serializable;

public class Trip implements Serializable
{
	private static final long serialVersionUID = 759719069600037058L;

	public int id;
	public String privacy;
	public String type;
	public String title;
	public String description;
	public DatesItem dates;
	public int followers;
	public int participants;
	public int friends;
	public User created_by;
	public TripMeetings tripMeetings;
	public boolean isFollowing;
	public boolean joined;
	/**
	 * Both flags start false on every new Trip.
	 */
	public boolean menu_opened = false;
	public boolean menu_show_loading = false;
}
