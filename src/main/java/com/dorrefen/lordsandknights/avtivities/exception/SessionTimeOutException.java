package com.dorrefen.lordsandknights.avtivities.exception;

/**
 * Checked exception for the server's "No session." answer; ExceptionHandler maps it to the
 * session timeout message.
 */
public class SessionTimeOutException extends Exception {
	private static final long serialVersionUID = 6021691415191032829L;

	/**
	 * Carries no message, since the exception type alone selects the shown text.
	 */
	public SessionTimeOutException() {
		super();
	}
}
