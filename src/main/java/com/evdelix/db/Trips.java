/*
 * Holds one page of Trip entries with an info object for paging.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Trips implements Serializable
{
	private static final long serialVersionUID = 1093546203114525537L;
	public TripsInfo info;
	public ArrayList<Trip> items;
	
	public class TripsInfo implements Serializable
	{
		public int page;
		public int pages;
		public int items;
		/**
		 * Besides the counts, the info keeps a type string and a User.
		 */
		public String type;
		public User user;
	}

}
