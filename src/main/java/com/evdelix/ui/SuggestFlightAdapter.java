/*
 * Declares an empty public class with no fields or methods.
 */
package com.evdelix.ui;

public class SuggestFlightAdapter {}
