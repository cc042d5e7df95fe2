/*
 * Selectable member category with a meeting type id, type text, a selected flag and a member
 * count.
 */
package com.evdelix.db;

import java.io.Serializable;

public class MemberType implements Serializable
{
    private static final long serialVersionUID = 1454214805020093428L;
    public int meetingType;
    public String type;
    public boolean selected;
    public int numberOfMembers;
}
