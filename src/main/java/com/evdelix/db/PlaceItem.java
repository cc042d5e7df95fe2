/*
 * Serializable place entry with a text type, coordinates, an image, and parents stored as further
 * PlaceItem objects, so the chain can nest.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceItem implements Serializable
{
	private static final long serialVersionUID = 5915311940967006681L;
	public int id;
	public String name;
	public String code;
	public String type;
	public String description;
	public double lat;
	public double lng;
	public String google_place_id;
	public ArrayList<PlaceItem> parents;
	public Image image;
}
