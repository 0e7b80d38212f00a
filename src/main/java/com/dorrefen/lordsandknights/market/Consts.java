package com.dorrefen.lordsandknights.market;

/**
 * Constants of the in-app billing: the purchase states an order can have.
 */
public class Consts {

	/** The states in the order of their numbers in an order (0 purchased, 1 canceled, 2 refunded). */
	public enum PurchaseState {
		/**
		 * The declaration order is the number, so reordering these changes how orders are read.
		 */
		PURCHASED, CANCELED, REFUNDED;

		/** An unknown number counts as canceled. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			// Negative or too large numbers, such as 3, give CANCELED instead of
			// ArrayIndexOutOfBoundsException.
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}
}
