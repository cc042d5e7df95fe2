/*
 * A page of comments: the comment list plus a nested info object with item count, page count and
 * current page.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Comments implements Serializable {

    private static final long serialVersionUID = 4488122572102250626L;
    public ArrayList<CommentItem> items;
	public CommentsInfo info;
	
	public class CommentsInfo implements Serializable {
		public int items;
		public int pages;
		public int page;
	}
	
}
