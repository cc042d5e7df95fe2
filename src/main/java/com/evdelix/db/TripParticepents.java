/*
 * Holds one page of User entries with an info object whose page, pages and item counts default to
 * zero.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class TripParticepents implements Serializable
{

	private static final long serialVersionUID = -5167002858350293036L;
	public TripParticepentsInfo info;
	public ArrayList<User> items;
	
	public class TripParticepentsInfo implements Serializable
	{
		public int page;
		public int pages;
		public int items;
	}
}
