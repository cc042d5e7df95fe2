/*
 * Holds one page of PostItem entries plus a PostsInfo with item, page and page counts, which are
 * zero until set.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Posts implements Serializable
{

	private static final long serialVersionUID = 3692494662767263887L;
	public ArrayList<PostItem> items;
	public PostsInfo info;
	
	public class PostsInfo implements Serializable
	{
		public int items;
		public int page;
		public int pages;
	}
}
