/*
 * Name fields shared by contact types; first and last name start as empty strings rather than
 * null.
 */
package com.evdelix.db;

public class BaseContact {
    public String fname = "";
    public String lname = "";
    public String localInvitationType;
}
