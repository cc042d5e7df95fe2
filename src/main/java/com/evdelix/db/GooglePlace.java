/*
 * Place record with an id, a description, and coordinates nested as geometry.location in double
 * lat and lng. It also holds a list of terms, each a text value with an integer offset.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class GooglePlace implements Serializable {

    private static final long serialVersionUID = 3771097894062799841L;

	public String place_id;
	public String description;
	public Geometry geometry;
	
	public ArrayList<Term> terms;
	
	public class Geometry implements Serializable {
		public Location location;
		public class Location implements Serializable {
			public double lat;
			public double lng;
		}
	}
	
	public class Term implements Serializable {
		public String value;
		public int offset;
	}
	
}
