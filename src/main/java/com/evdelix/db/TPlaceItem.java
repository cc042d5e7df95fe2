/*
 * Serializable place record keeping its ids, name, type and country as strings, unlike Place's int
 * id.
 */
package com.evdelix.db;

import java.io.Serializable;

public class TPlaceItem implements Serializable
{
	private static final long serialVersionUID = -5226090242401509835L;
	public String place_id;
	public String google_place_id;
	public String name;
	public String type;
	public String country;
}
