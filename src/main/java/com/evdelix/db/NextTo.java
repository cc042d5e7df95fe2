/*
 * Travel item with text endpoints, a place and a company, Date start and end times, and counts of
 * attached friends and participants. A nested enum gives the item kinds numeric ids.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.Date;

public class NextTo implements Serializable {

    private static final long serialVersionUID = -1205150954730692725L;
    public String id;
	public String name;
	public Type type;
	public String from;
	public String to;
	public String at;
	public String company;
	public Date fromDateTime;
	public Date toDateTime;
	public int friendsAttached;
	public int participents;
	
	/**
	 * getId returns the number given to each constant; for example, TRAIN gives 3.
	 */
	public static enum Type {
		FLIGHT (1), 
		CRUESE (2),
		TRAIN  (3),
		PLACE  (4);
		
		private int _id;
		
		Type(int id) {
			this._id = id;
		}
		
		public int getId() {
			return _id;
		}
	}
}
