/*
 * Empty class with no fields or methods.
 */
package com.evdelix.db;

public class Comment {

}
