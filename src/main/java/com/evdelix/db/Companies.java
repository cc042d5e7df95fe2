/*
 * A page of companies: the company list plus a nested info object with item count, page count and
 * current page.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Companies implements Serializable{

    private static final long serialVersionUID = 5673897328875960508L;
    public ArrayList<CompanyItem> items;
	public CompanyInfoItem info;
	
	public class CompanyInfoItem implements Serializable{
		public int items;
		public int pages;
		public int page;
	}
	
}
