/*
 * Declares an empty model class with no fields or methods.
 */
package com.dorrefen.lordsandknights.model;

public class BKServerLoginRequest {
}
