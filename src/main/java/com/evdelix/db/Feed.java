/*
 * Plain feed entry with an id, story text, user image and integer type; it is not serializable.
 */
package com.evdelix.db;

public class Feed {

	public String Id;
	public String story;
	public String userImage;
	public int type;

}
