/*
 * Friend entry that adds an id, description, image, dates, a SittingRequest string and a friend
 * flag to BaseContact's name fields.
 */
package com.evdelix.db;

import java.io.Serializable;

public class FriendItem extends BaseContact implements Serializable {

    private static final long serialVersionUID = 7509406900366681193L;
    public int id;
	public String description;
	public Image image;
	public DatesItem dates;
    public String SittingRequest;
	public boolean friend;
}
