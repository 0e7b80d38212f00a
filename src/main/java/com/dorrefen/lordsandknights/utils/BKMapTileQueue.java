package com.dorrefen.lordsandknights.utils;

import java.util.ArrayList;

/**
 * FIFO on top of ArrayList; the type parameter shadows any class of the same name, so any element
 * type is accepted.
 */
public class BKMapTileQueue<BKMapTile> extends ArrayList<BKMapTile> {

	/**
	 * Default serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * Constructor
	 */
	public BKMapTileQueue() {
		
	}
	
	/**
	 * Add the given element to the queue
	 * @param aTile
	 */
	public void enqueue(BKMapTile aTile){
		this.add(aTile);
	}
	
	public void dequeue() {
		if (!this.isEmpty()) {
			// Removing index 0 shifts every other element, so each dequeue costs time in
			// proportion to the size.
			remove(0);
		}
	}
	
	public void dequeueToSize( int maxSize ) {
		if (this.isEmpty() || (this.size() <= maxSize) ) {
			return;
		}
		// Oldest entries go first, e.g. size 12 and maxSize 10 drops the first two.
		int excess = this.size()-maxSize;
		for (int i=0; i<excess; i++) {
			remove(0);
		}
	}
	
	/**
	 * Re-queue the given BKMapTile to the end of the list.
	 * @param aTile
	 */
	public void requeue( BKMapTile aTile ) {
		// Removes only the first equal element; if the tile was absent it is simply appended.
		this.remove( aTile );
		this.enqueue(aTile);
	}

}
