/*
 * Start and end values held as strings, not as parsed dates.
 */
package com.evdelix.db;

import java.io.Serializable;

public class DatesItem implements Serializable {

    private static final long serialVersionUID = 3148725535368352308L;
    public String start;
	public String end;
}
