/*
 * Serializable post with text dates, a message, a full image and a thumbnail, its author and a
 * comment count.
 */
package com.evdelix.db;

import java.io.Serializable;

public class PostItem implements Serializable
{
	@SuppressWarnings("unused")
	private static final long serialVersionUID = -8750714320107340191L;

	public int id;
	public String start_date;
	public String end_date;
	public String message;
	public Image image;
	public Image thumb;
	public String created;
	public User user;
	public int total_comments;
}
