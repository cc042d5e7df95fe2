/*
 * Page of news feed entries plus paging counters; DB keeps a copy as JSON.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsFeeds implements Serializable {

    private static final long serialVersionUID = -4330551501599611556L;

	public ArrayList<NewsFeedsItem> items;
	public Info info;

	public class Info implements Serializable {
		public int items;
		public int pages;
		public int page;
	}

}
