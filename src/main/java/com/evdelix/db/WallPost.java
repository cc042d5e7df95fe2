/*
 * Plain wall post, not serializable, with string ids, text, images and a Comment list.
 */
package com.evdelix.db;

import java.util.ArrayList;

public class WallPost {
	public String id;
	public String name;
	public String userImage;
	public String postText;
	public String postImage; 
	public ArrayList<Comment> comments;
	public String pid;
}
