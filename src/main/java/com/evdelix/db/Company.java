/*
 * Company record that inherits the API and user token fields from NextToBase. A nested enum maps
 * company kinds to numeric ids and display names.
 */
package com.evdelix.db;

import java.io.Serializable;

public class Company extends NextToBase implements Serializable {

    private static final long serialVersionUID = -7054228802056498643L;
    public int id;
	public String name;
	public String description;
	public String code;
	public int company_type_id;

	public static enum CompanyType {
		AIRLINE(1),
		RAILWAY(2),
		CRUISE(3);

		private int _id;

		CompanyType(int id) {
			this._id = id;
		}

		public int getId() {
			return _id;
		}

		/**
		 * Picks the label by numeric id; for example, RAILWAY has id 2 and yields "Railway".
		 */
		public String getName() {
			return this._id == 1 ? "Airline" : this._id == 2 ? "Railway" : this._id == 3 ? "Cruise" : "";
		}
	}
}
