/*
 * Declares an empty class with no fields or methods.
 */
package com.evdelix.db;

public class Post
{
}
