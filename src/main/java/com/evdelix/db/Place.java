/*
 * Holds one place record with coordinates, type and parent ids and related lists, and nests
 * PlaceType, which pairs each place kind with a number and a label.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Place extends NextToBase implements Serializable
{
	private static final long serialVersionUID = -1166905038749702754L;
	public int id;
	public String name;
	public String code;
	public String description;
	public double lat;
	public double lng;
	public String google_place_id;
	public int place_type_id;
	public int parent_place_id;
	public ArrayList<ParentItem> parents;
	public ArrayList<User> users;
	
	public enum PlaceType
	{		
	    COUNTRY(1),
	    CITY(2),
	    HOTEL(3),
	    AIRPORT(4);
		  
	    private int _id;
		  
	    PlaceType(int id) 
	    {
	      _id = id;
	    }
		  
	    public int getId() 
	    {
	      return _id;
	    }
		
		public String getName()
		{
			// HOTEL, built with 3, returns "Hotel"; the empty fallback needs a number outside 1 to
			// 4.
			return (_id == 1) ? "Country" :
							   (_id == 2) ? "City" :
							   (_id == 3) ? "Hotel" :
							   (_id == 4) ? "Airport" : "";
		}
	}
}
