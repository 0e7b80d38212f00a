package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.MessageDigestHelper;

/**
 * Hash for the request signature.
 */
public class CryptoUtils {

	/** Lower-case hex SHA-1 of the UTF-8 text. */
	public static String SHA1(String text) {
		// Goes through the password hasher, so signatures and password hashes come out in the same
		// lower-case hex form.
		return new MessageDigestHelper().getHashValueForPasswordWithAlgorithm(text, "SHA-1");
	}
}
