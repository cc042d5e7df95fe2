/*
 * Serializable record of three strings, image, name and profile, with no behaviour.
 */
package com.evdelix.db;

import java.io.Serializable;

public class SocialFriend implements Serializable
{

	private static final long serialVersionUID = 6933442430009919931L;

	public String image;
	public String name;
	public String profile;
	

}
