/*
 * Serializable name and value pair, both kept as plain strings.
 */
package com.evdelix.db;

import java.io.Serializable;

public class PrivacyParam implements Serializable
{
	private static final long serialVersionUID = 2285070035251183509L;
	public String name;
	public String value;
}
