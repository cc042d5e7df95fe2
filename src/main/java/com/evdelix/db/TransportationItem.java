/*
 * Serializable number and name strings, the same fields as Transportation.
 */
package com.evdelix.db;

import java.io.Serializable;

public class TransportationItem implements Serializable
{
	private static final long serialVersionUID = 5884220797403896558L;
	public String number;
	public String name;
}
