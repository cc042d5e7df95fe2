/*
 * Full meeting record that inherits the API token fields from NextToBase. It holds the company,
 * places and transportation both as nested objects and as plain ids. It also carries start and end
 * dates, original dates, a status, a nested type object, and a flag for attachment to the user's
 * trips. A nested enum maps meeting kinds to numeric ids and labels.
 */
package com.evdelix.db;

import java.io.Serializable;

public class Meeting extends NextToBase implements Serializable {

    private static final long serialVersionUID = 7137731967542357673L;
    public int id;
	public int meeting_type_id;
	public String description;
	public Company company;
	public int company_id;
	public MeetingPlace from_place;
	public MeetingPlace to_place;
	public int from_place_id;
	public int to_place_id;
	public Transportation transportation;
	public String start_date;
	public String end_date;
	public String status;
	public OrginalDatesItem dates_org;
	/**
	 * Nested type object with an id and a name, separate from the MeetingType enum below.
	 */
	public MeetingSType type;
    public boolean MeetingAttachedToUserTrips;

	public class MeetingSType implements Serializable {
		public int id;
		public String name;
	}

	public class MeetingPlace implements Serializable {
		public int id ;
		public String name;
		public String code;
	}

	public static enum MeetingType {

		FLIGHT(1),
		CHARTER(2),
		TRAIN(3),
		BUS(4),
		CRUISE(5),
		STAYING(6),
		CONFERENCE(7);

		private int _id;

		MeetingType(int id) {
			this._id = id;
		}

		public int getId() {
			return _id;
		}

		/**
		 * Picks the label by id; for example, BUS has id 4 and returns "Bus".
		 */
		public String getName() {
			return this._id == 1 ? "Flight" : this._id == 2 ? "Charter" : this._id == 3 ? "Train" :
					this._id == 4 ? "Bus" : this._id == 5 ? "Cruise" : this._id == 6 ? "Staying" :
							this._id == 7 ? "Conference" : "";
		}
	}
}
