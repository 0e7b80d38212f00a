/*
 * Callback contract for requesting map data inside the rectangle given by left, right, top and
 * bottom bounds.
 */
package com.dorrefen.lordsandknights.model;

public interface BKMapServiceDelegate {

    void makeMapRequestWithBounds(int left, int right, int top, int bottom);

}
