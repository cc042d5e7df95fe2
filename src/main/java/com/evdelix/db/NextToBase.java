/*
 * Base class whose constructor fills _ApiToken from Defines.API_TOKEN; _UserToken starts as null.
 */
package com.evdelix.db;

import com.evdelix.api.Defines;

public class NextToBase {

	public String _ApiToken;
	public String _UserToken;
	
	public NextToBase()
	{
		_ApiToken = Defines.API_TOKEN;
	}
}
