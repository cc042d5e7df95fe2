/*
 * Serializable stop record whose id, name, country and city are all strings.
 */
package com.evdelix.db;

import java.io.Serializable;

public class TrainStopItem implements Serializable
{

	private static final long serialVersionUID = 5529575478477531487L;
	public String stop_id;
	public String name;
	public String country;
	public String city;
}
