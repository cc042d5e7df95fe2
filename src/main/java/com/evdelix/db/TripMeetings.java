/*
 * Pairs a list of MeetingItem entries with an Info object of page, pages and item counts, zero
 * when unset.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class TripMeetings implements Serializable
{
	private static final long serialVersionUID = 4749271061137752996L;
	public Info info;
	public ArrayList<MeetingItem> items;
	
	public class Info implements Serializable
	{
		public int page;
		public int pages;
		public int items;
	}
}
