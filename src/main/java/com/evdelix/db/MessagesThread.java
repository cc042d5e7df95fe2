/*
 * One conversation: the other user plus its messages, each with an integer sender id, text and
 * creation time.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagesThread implements Serializable {

    private static final long serialVersionUID = -4442753014129302035L;

	public ArrayList<MessageThreadItem> messages;
	public User friend;
	
	public class MessageThreadItem implements Serializable {
		public int from;
		public String message;
		public String created;
	}

}
