/*
 * Wraps one page of PlaceItem results with paging counts, which stay zero when unset.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Places implements Serializable
{
	@SuppressWarnings("unused")
	private static final long serialVersionUID = -2401145865117330689L;
	
	public PlacesInfoItem info;
	public ArrayList<PlaceItem> items;
	
	public class PlacesInfoItem implements Serializable
	{
		public int page;
		public int pages;
		public int items;
	}
	
}
