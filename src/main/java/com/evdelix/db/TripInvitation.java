/*
 * Serializable invitation linking a trip id and sender user id to a recipient value and its type.
 */
package com.evdelix.db;

import java.io.Serializable;

public class TripInvitation implements Serializable
{
	private static final long serialVersionUID = -5904238477940343942L;

	public int id;
	public int trip_id;
	public String to_value;
	public String to_type;
	public String type;
	public int from_user_id;
	public String name;
	public String created;
}
