/*
 * Wrapper holding a list of contacts to invite, each a type and value pair.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class NextToInvite implements Serializable{

    private static final long serialVersionUID = 3800522624355443898L;
    public ArrayList<NextToInviteContact> contacts;
}
