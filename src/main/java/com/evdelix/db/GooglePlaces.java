/*
 * List of place entries plus an enum that gives place kinds numeric ids and labels.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class GooglePlaces implements Serializable{

    public ArrayList<GooglePlaceItem> items;
	
	public enum GooglePlacesPlaceType
	{
		city (1),
		state (2),
		country (3);
		
		private int _id;
		
		private GooglePlacesPlaceType(int id)
		{
			this._id = id;
		}
		
		public int getId(){ return this._id; }
		
		/**
		 * The label matches the constant's own name; for example, state has id 2 and returns
		 * "state".
		 */
		public String getName(){ return this._id == 1 ? "city" : this._id == 2 ? "state" : this._id == 3 ? "country" : "";}

	}
	
}
