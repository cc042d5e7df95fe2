/*
 * Outcome of inviting one contact: the contact kind and value, a result text and a url.
 */
package com.evdelix.db;

import java.io.Serializable;

public class ContactInviteReport implements Serializable {

    private static final long serialVersionUID = -977335015591232831L;
    
    public String type;
    public String value;
    public String result;
    public String url;
    
    /**
     * Result text that marks a sent invitation; compare the result field against it.
     */
    public static String ResultTypeSent = "invitation sent";
}
