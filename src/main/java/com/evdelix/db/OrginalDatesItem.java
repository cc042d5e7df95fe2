/*
 * Original start and end values as strings, held by meetings beside their current dates.
 */
package com.evdelix.db;

import java.io.Serializable;

public class OrginalDatesItem implements Serializable {

    private static final long serialVersionUID = -4329412859101899611L;
    public String start;
	public String end;
}
