/*
 * Parent location entry with an id, a name and a type; the static CountryType and CityType strings
 * give type values.
 */
package com.evdelix.db;

import java.io.Serializable;

public class ParentItem implements Serializable {

    private static final long serialVersionUID = 8141391473921227108L;
    public int id;
	public String name;
	public String type;
	
	public static String CountryType = "Country";
	public static String CityType = "City";
}
