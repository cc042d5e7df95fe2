/*
 * One contact to invite, given as a type string and its value.
 */
package com.evdelix.db;

import java.io.Serializable;

public class NextToInviteContact implements Serializable {

    private static final long serialVersionUID = -3510277488992455446L;
    public String type;
    public String value;
	
}
