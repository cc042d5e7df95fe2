/*
 * Serializable pair of an int id and a name string.
 */
package com.evdelix.db;

import java.io.Serializable;

public class TypeItem implements Serializable
{

	private static final long serialVersionUID = 7607132892940472468L;
	public int id;
	public String name;
}
