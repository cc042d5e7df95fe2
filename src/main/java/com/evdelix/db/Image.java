/*
 * Image reference held as two strings, a local one and a remote one.
 */
package com.evdelix.db;

import java.io.Serializable;

public class Image implements Serializable {

    private static final long serialVersionUID = 2746623228514526000L;
    public String local;
	public String remote;
}
