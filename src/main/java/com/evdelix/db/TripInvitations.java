/*
 * Holds one page of TripInvitation entries; the inner info object, created only through an
 * enclosing TripInvitations, carries page counts.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class TripInvitations implements Serializable
{
	private static final long serialVersionUID = -4508165291529511236L;
	
	public TripInvitationsInfo info;
	public ArrayList<TripInvitation> items;
	
	public class TripInvitationsInfo implements Serializable
	{
		public int page;
		public int pages;
		public int items;
	}
}
