/*
 * Constants shared by the API classes: the backend root that endpoint names are appended to, the
 * client token and the page size.
 */
package com.evdelix.api;

public class Defines {

    /** The backend's address, endpoint names are appended to it; set with the system property "evdelix.backend". */
    public static String BASE_URL = System.getProperty("evdelix.backend", "http://localhost:8080/");

    /** Sent as _ApiToken with every call: tells the backend which client calls it. */
    public static final String API_TOKEN = "evdelix-android";

    public static final int PAGE_MAXIMUM_ITEMS = 20;
}
