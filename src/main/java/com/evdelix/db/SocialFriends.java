/*
 * Pairs a list of SocialFriendItem entries with an InfoItem holding page, pages and item counts,
 * each zero until assigned.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialFriends implements Serializable
{

	private static final long serialVersionUID = 5143718000591186562L;
	public ArrayList<SocialFriendItem> items;
	public InfoItem info;
	
	public class InfoItem implements Serializable
	{
		public int page;
		public int pages;
		public int items;
	}
}
