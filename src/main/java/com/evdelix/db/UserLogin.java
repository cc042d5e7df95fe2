/*
 * Extends NextToBase with email and password strings and is serializable.
 */
package com.evdelix.db;

import java.io.Serializable;

public class UserLogin extends NextToBase implements Serializable
{
	private static final long serialVersionUID = -5316930930795763870L;
	public String email;
	public String password;
}
