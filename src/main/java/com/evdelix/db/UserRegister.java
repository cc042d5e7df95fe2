/*
 * Extends NextToBase with registration data, all held as strings: names, email, password,
 * language, invitation, timezone, social profile fields, remote image, ip and birthdate.
 */
package com.evdelix.db;

import java.io.Serializable;

public class UserRegister extends NextToBase implements Serializable
{
	private static final long serialVersionUID = 4601377938472387693L;
	public String ua;
	public String app_language;
	public String fname;
	public String lname;
	public String password;
	public String email;
	public String invitation;
	public String gender;
	public String timezone;
	public String custom;
	public String socialNework;
	public String scProfileId;
	public String socialProfileUrl;
	public String remoteImage;
	public String ip;
	public String birthdate;
}
