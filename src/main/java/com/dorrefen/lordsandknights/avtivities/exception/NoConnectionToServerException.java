package com.dorrefen.lordsandknights.avtivities.exception;

/**
 * Checked exception that ExceptionHandler maps to the no-connection message.
 */
public class NoConnectionToServerException extends Exception {
	/**
	 * Same value as in LostAllHabitatException.
	 */
	private static final long serialVersionUID = 6021691415191032829L;
	/**
	 * Constructs a {@code NoConnectionToServerException} with {@code null} as its
	 * error detail message.
	 */
	public NoConnectionToServerException() {
		super();
	}

	/**
	 * Constructs a new {@code NoConnectionToServerException} with the current stack
	 * trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public NoConnectionToServerException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code NoConnectionToServerException} with the current stack
	 * trace and the specified cause.
	 * 
	 * @param cause
	 *            the optional cause of this exception.
	 */
	public NoConnectionToServerException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new {@code NoConnectionToServerException} with the current stack
	 * trace, the specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param cause
	 *            the optional cause of this exception.
	 */
	public NoConnectionToServerException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
