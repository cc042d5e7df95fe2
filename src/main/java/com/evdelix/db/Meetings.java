/*
 * Page of meeting entries plus paging counters: item count, page count and current page.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Meetings implements Serializable {

    private static final long serialVersionUID = -1811565925175453918L;
    public ArrayList<MeetingItem> items;
	public MeetingsInfoItem info;

	public class MeetingsInfoItem implements Serializable {
		public int items;
		public int pages;
		public int page;
	}

}
