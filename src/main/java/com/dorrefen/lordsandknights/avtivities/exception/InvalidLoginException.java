package com.dorrefen.lordsandknights.avtivities.exception;

/**
 * Checked exception for the server's "Login does not exist." answer; ExceptionHandler maps it to
 * the invalid login message.
 */
public class InvalidLoginException extends Exception {
	private static final long serialVersionUID = 6021691415191032829L;

	/**
	 * Carries no message, since the exception type alone selects the shown text.
	 */
	public InvalidLoginException() {
		super();
	}
}
