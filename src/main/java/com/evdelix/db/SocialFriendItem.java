/*
 * Extends BaseContact with an id plus name, image, profile and type strings, all serializable.
 */
package com.evdelix.db;

import java.io.Serializable;

public class SocialFriendItem extends BaseContact implements Serializable
{
	private static final long serialVersionUID = -1479288181327521046L;

	public int id;
	public String name;
	public String image;
	public String profile;
	public String type;
}
