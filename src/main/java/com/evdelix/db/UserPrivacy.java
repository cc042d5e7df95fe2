/*
 * Extends NextToBase with a list of PrivacyParam name and value pairs.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPrivacy extends NextToBase implements Serializable
{
	private static final long serialVersionUID = -6196980015148269295L;
	public ArrayList<PrivacyParam> params;
	
	/**
	 * These privacy level labels are final, unlike User's status strings.
	 */
	public static final String PrivacyTypePRIVATE = "Private";
	public static final String PrivacyTypePUBLIC = "Public";
	public static final String PrivacyTypeFRIENDS = "Friends";
}
