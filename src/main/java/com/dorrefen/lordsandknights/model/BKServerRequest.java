/*
 * Empty type: it holds no state and its constructor does nothing.
 */
package com.dorrefen.lordsandknights.model;

public class BKServerRequest {
    public BKServerRequest() {
		
	}
}
