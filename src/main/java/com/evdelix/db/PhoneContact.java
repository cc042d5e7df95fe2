/*
 * Device contact with phone, email, type and value, description, image, and flags for an existing
 * user and for friendship, plus BaseContact's names.
 */
package com.evdelix.db;

import java.io.Serializable;

public class PhoneContact extends BaseContact implements Serializable, Cloneable {

    private static final long serialVersionUID = 1563783450612419645L;

    public String phoneNumber;
    public String email;
    public String type;
    public String value;
    public String description;
    public boolean exists;
    public String userImage;
    public boolean friends;

    /**
     * Object.clone makes a shallow copy; field references, including the inherited names, are
     * shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
