/*
 * Serializable pair of strings, number and name, with no behaviour.
 */
package com.evdelix.db;

import java.io.Serializable;

public class Transportation implements Serializable
{
	private static final long serialVersionUID = -3273276023685222084L;
	public String number;
	public String name;
}
