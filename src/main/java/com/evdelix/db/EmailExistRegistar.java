/*
 * Result of an email lookup: whether the address exists, plus first name, last name and platform
 * fields.
 */
package com.evdelix.db;

import java.io.Serializable;

public class EmailExistRegistar implements Serializable {

    private static final long serialVersionUID = -7472425883602316858L;

    public boolean exists;
	public String fname;
	public String lname;
	public String register_platform;
}
