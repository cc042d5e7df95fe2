/*
 * Wrapper holding a list of language entries.
 */
package com.evdelix.db;

import java.io.Serializable;
import java.util.ArrayList;

public class Languages implements Serializable {

    private static final long serialVersionUID = 4938956602295442280L;
    public ArrayList<LangItem> items;
}
