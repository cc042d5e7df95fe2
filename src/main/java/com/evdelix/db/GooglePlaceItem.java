/*
 * Flattened place entry: id, name, type text, and state and country names.
 */
package com.evdelix.db;

import java.io.Serializable;

public class GooglePlaceItem implements Serializable {

    private static final long serialVersionUID = 9078054719452654537L;
    public String place_id;
	public String name;
	public String type;
	public String state;
	public String country;
}
