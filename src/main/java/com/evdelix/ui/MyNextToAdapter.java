/*
 * An empty public class that declares no fields or methods.
 */
package com.evdelix.ui;

public class MyNextToAdapter {
}
