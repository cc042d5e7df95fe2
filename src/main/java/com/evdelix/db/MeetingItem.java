/*
 * Meeting list entry with related company, places and transportation, current and original dates,
 * and a status string. It also holds friend and participant counts, a joined flag and a
 * trip-attachment flag.
 */
package com.evdelix.db;

import java.io.Serializable;

public class MeetingItem implements Serializable {
	
    private static final long serialVersionUID = -1815215964284190809L;
    /**
     * Known values for the status field.
     */
    public static final String STATUS_DELAYED = "delayed";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_VALID = "valid";
    
	public int id;
	public TypeItem type;
	public String description;
	public Company company;
	public Place from_place;
	public Place to_place;
	public TransportationItem transportation;
	public DatesItem dates;
	public OrginalDatesItem dates_org;
	public String status;
	public int friends;
	public int participants;
	public boolean joined;
    public boolean MeetingAttachedToUserTrips;
}
