/*
 * Error detail holding a parameter name and a message.
 */
package com.evdelix.db;

import java.io.Serializable;

public class Error implements Serializable {

    private static final long serialVersionUID = -1230527047773361912L;
    public String param;
	public String message;
	
	public Error()
	{
		
	}
	
	/**
	 * Puts the given text in param, not in message, and sets message to an empty string.
	 */
	public Error(String e)
	{
		this.param = e;
		this.message = "";
	}
}
