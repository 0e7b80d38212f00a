package com.dorrefen.lordsandknights.avtivities.exception;

/**
 * Checked exception for an error the server reported; its message is the server's error text,
 * which ExceptionHandler looks up in ErrorMessages.
 */
public class InternalErrorException extends Exception {
	/**
	 * The two other exceptions in this package have the same serial number.
	 */
	private static final long serialVersionUID = 6021691415191032829L;

	public InternalErrorException() {
		super();
	}

	/**
	 * detailMessage is the server's error text, which is the key for the message lookup.
	 */
	public InternalErrorException(String detailMessage) {
		super(detailMessage);
	}
}
