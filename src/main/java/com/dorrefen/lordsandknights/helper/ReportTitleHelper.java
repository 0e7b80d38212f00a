/*
 * Fills a pattern's format specifiers with the given values through java.util.Formatter; a null
 * array returns the pattern unformatted.
 */
package com.dorrefen.lordsandknights.helper;

import java.util.Formatter;

public class ReportTitleHelper {

	public static String convertString(String stringToConvert,
			Object[] valueStorage) {
		if (valueStorage != null) {
			StringBuilder sb = new StringBuilder();
			Formatter formater = new Formatter(sb);
			formater.format(stringToConvert, valueStorage);
			stringToConvert = sb.toString();

		}
		return stringToConvert;
	}

}
