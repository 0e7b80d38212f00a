package com.dorrefen.lordsandknights.helper;

import android.content.Context;

import com.dorrefen.lkclientbeta.R;

public class ErrorHelper {

	/**
	 * Returns a predefined error which show the client side error message for a server side error
	 * key
	 * 
	 * @param serverErrorKey
	 * @return
	 */
	public static String convertErrorMessage(String serverErrorKey, Context context) {
		ErrorMessages.ErrorResources error = ErrorMessages.getError(serverErrorKey);
		int resID;
		// Any server key without a mapping falls back to the generic internal error text.
		if (error == null) {
			// Unknown error
			resID = R.string.Internal_error;
		} else {
			resID = error.stringID;
		}
		String msg = context.getResources().getString(resID);
		return msg;
	}
}
