/*
 * Conversation list page. Each item gives the other user, the last message text, the update time,
 * and viewed and archive flags, while info holds the paging counters; DB stores the whole page as
 * JSON.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Messages implements Serializable {

    private static final long serialVersionUID = -7307396495186807401L;

	public ArrayList<MessageItem> items;
	public MessageInfo info;

	public class MessageInfo implements Serializable {
		public int items;
		public int pages;
		public int page;
	}

	public class MessageItem implements Serializable {
		public boolean archive;
		public User friend;
		public boolean viewed;
		public String last_message;
		public String updated;
	}

}
