/*
 * One comment record holding its author, message text, creation time as a string, and numeric id;
 * it is Java-serializable.
 */
package com.evdelix.db;

import java.io.Serializable;

public class CommentItem implements Serializable {

    private static final long serialVersionUID = 8075275510961527812L;
    public User user;
	public String message;
	public String created;
	public int id;
}
