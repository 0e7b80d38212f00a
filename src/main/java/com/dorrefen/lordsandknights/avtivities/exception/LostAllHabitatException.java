package com.dorrefen.lordsandknights.avtivities.exception;

/**
 * Checked exception with the four standard constructors; it adds no fields.
 */
public class LostAllHabitatException extends Exception {
	/**
	 * Same value as in NoConnectionToServerException; each class has its own serialization
	 * identity, so the shared number does no harm.
	 */
	private static final long serialVersionUID = 6021691415191032829L;
	/**
	 * Constructs a {@code LostAllHabitatException} with {@code null} as its
	 * error detail message.
	 */
	public LostAllHabitatException() {
		super();
	}

	/**
	 * Constructs a new {@code LostAllHabitatException} with the current stack
	 * trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public LostAllHabitatException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code LostAllHabitatException} with the current stack
	 * trace and the specified cause.
	 * 
	 * @param cause
	 *            the optional cause of this exception.
	 */
	public LostAllHabitatException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new {@code LostAllHabitatException} with the current stack
	 * trace, the specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param cause
	 *            the optional cause of this exception.
	 */
	public LostAllHabitatException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
