/*
 * Page of friends with paging info; the nested info object also carries a total and a user.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Friends implements Serializable, Cloneable {

    private static final long serialVersionUID = -5530945604093003642L;

    public ArrayList<FriendItem> items;
	public InfoItem info;

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same items list and info object
	 * with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public class InfoItem implements Serializable {
		public int total;
		public int items;
		public int pages;
		public int page;
		public User user;
	}
}
