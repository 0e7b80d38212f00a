package com.dorrefen.lordsandknights;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes passwords for the server: the digest of the UTF-8 text as lower-case hex.
 */
public class MessageDigestHelper {

	/**
	 * @param algorithm
	 *            a MessageDigest name such as "SHA-1" or "SHA-256"
	 */
	public String getHashValueForPasswordWithAlgorithm(String input, String algorithm) {
		try {
			// UTF-8 is fixed so that the same text hashes alike whatever the device's default
			// charset. A null input throws NullPointerException.
			byte[] digest = MessageDigest.getInstance(algorithm).digest(input.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero, so byte 0x0a gives "0a", not "a". A negative byte
				// such as -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name comes out as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}
}
