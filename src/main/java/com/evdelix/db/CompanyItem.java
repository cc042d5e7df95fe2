/*
 * Company list entry with id, name, type as text, description, and an image holding local and
 * remote strings.
 */
package com.evdelix.db;

import java.io.Serializable;

public class CompanyItem implements Serializable {

    private static final long serialVersionUID = -3131369297853999116L;
    public int id;
	public String name;
	public String type;
	public String description;
	public Image image;
	
}
