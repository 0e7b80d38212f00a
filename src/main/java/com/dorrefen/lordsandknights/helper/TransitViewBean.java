/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrefen.lordsandknights.helper;

public class TransitViewBean {
}
