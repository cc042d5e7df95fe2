/*
 * Language entry with a value and a display name.
 */
package com.evdelix.db;

import java.io.Serializable;

public class LangItem implements Serializable {

    private static final long serialVersionUID = 5984430986236954439L;
    public String value;
	public String name;
}
