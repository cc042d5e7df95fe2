/*
 * Pair of images: a large version and a regular one.
 */
package com.evdelix.db;

import java.io.Serializable;

public class ImageReturn implements Serializable {

    private static final long serialVersionUID = 4658954486583858705L;
    
    public Image image_large;
    public Image image;
	
}
