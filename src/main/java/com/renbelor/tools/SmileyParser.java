/*
 * Declares an empty class with no fields or methods.
 */
package com.renbelor.tools;

public class SmileyParser {
}
