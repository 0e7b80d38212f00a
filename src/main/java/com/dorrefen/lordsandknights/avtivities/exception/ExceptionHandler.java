/*
 * Turns a caught Throwable into the ID of an Android string resource for the user, and logs it
 * first under the caller's tag with a prefix naming its kind. Errors all take one path: they are
 * logged, have their stack trace printed, trigger a collection request and yield the
 * internal-error text. Exceptions are matched by their exact runtime class against a fixed list,
 * so a subclass of a listed type gets the default. The checks are separate ifs, but a class can
 * equal only one listed type, so at most one branch runs and their order does not matter.
 */
package com.dorrefen.lordsandknights.avtivities.exception;

import android.util.Log;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ErrorMessages;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class ExceptionHandler {
	public static final String OUT_OF_MEMORY = "Out of Memory: ";
	public static final String WRONG_URL = "Wrong URL from an incorrect specification: ";
	public static final String NO_CONNECTION = "No Connection To Server: ";
	public static final String SESSION_TIMEOUT = "Session Timeout: ";
	public static final String INVALID_LOGIN = "Login does not exist: ";
	public static final String INTERNAL_ERROR = "Internal Error: ";
	public static final String JSON_PARSE_ERROR = "Can not Parse Json Object: ";
	public static final String NULL_POINTER = "NullPointer: ";

	public int getErrorMessage(Error error, String logClass) {
		int errorMessage;
		// Every Error is logged under the out-of-memory prefix, whatever its real subclass.
		Log.e(logClass, OUT_OF_MEMORY + error.getMessage());
		errorMessage = getInternal_Error_Message();
		error.printStackTrace();
		// Let free the cache and everything else.
		System.gc();
		return errorMessage;
	}

	public int getErrorMessage(Exception exception, String logClass) {
		// This default survives when nothing below matches. For example, a FileNotFoundException
		// is a subclass of IOException, but getClass().equals(IOException.class) is false for it,
		// so it returns Internal_error.
		int errorMessage = getInternal_Error_Message();
		if(exception.getClass().equals(MalformedURLException.class)) {
			Log.e(logClass, WRONG_URL + exception.getMessage());
			// A malformed URL is logged as a wrong URL but shown to the user as a lost connection.
			errorMessage = getNo_Conection_To_Server_Message();
		}
		if(exception.getClass().equals(NoConnectionToServerException.class)) {
			Log.e(logClass, NO_CONNECTION + exception.getMessage());
			errorMessage = getNo_Conection_To_Server_Message();
		}
		if(exception.getClass().equals(SessionTimeOutException.class)) {
			Log.e(logClass, SESSION_TIMEOUT + exception.getMessage());
			errorMessage = getSession_Timeout_Message();
		}
		if(exception.getClass().equals(InvalidLoginException.class)) {
			Log.e(logClass, INVALID_LOGIN + exception.getMessage());
			errorMessage = getInvalid_Login_Message();
		}
		if(exception.getClass().equals(InternalErrorException.class)) {
			Log.e(logClass, INTERNAL_ERROR + exception.getMessage());
			// The message doubles as a lookup key. A known key gives its own string ID, an unknown
			// key gives Action_not_allowed, and a null message gives Internal_error.
			String errorStr = exception.getMessage();
			if (errorStr != null) {
				ErrorMessages.ErrorResources error = ErrorMessages.getError(errorStr);
				if (error == null) {
					errorMessage = getActionNotAllowed();
				} else {
					errorMessage = error.stringID;
				}
			} else {
				errorMessage = getInternal_Error_Message();
			}
		}
		if(exception.getClass().equals(JSONException.class)) {
			Log.e(logClass, JSON_PARSE_ERROR + exception.getMessage());
			errorMessage = getCould_not_parse_server_output();
		}
		if(exception.getClass().equals(NullPointerException.class)) {
			Log.e(logClass, NULL_POINTER + exception.getMessage());
			errorMessage = getInternal_Error_Message();
		}
		if(exception.getClass().equals(IOException.class)) {
			Log.e(logClass, NO_CONNECTION + exception.getMessage());
			errorMessage = getNo_Conection_To_Server_Message();
		}
		if (exception.getClass().equals(SocketException.class)) {
      Log.e(logClass, NO_CONNECTION + exception.getMessage());
      errorMessage = this.getNo_Conection_To_Server_Message();
    }
		
		if (exception.getClass().equals(UnknownHostException.class)) {
		  Log.e(logClass, NO_CONNECTION + exception.getMessage());
      errorMessage = this.getNo_Conection_To_Server_Message();
    }
		
		if (exception.getClass().equals(ConnectException.class)) {
      Log.e(logClass, NO_CONNECTION + exception.getMessage());
      errorMessage = this.getNo_Conection_To_Server_Message();
    }
		
		if (exception.getClass().equals(ConnectTimeoutException.class)) {
      Log.e(logClass, NO_CONNECTION + exception.getMessage());
      errorMessage = this.getNo_Conection_To_Server_Message();
    }
		
		if (exception.getClass().equals(HttpHostConnectException.class)) {
      Log.e(logClass, NO_CONNECTION + exception.getMessage());
      errorMessage = this.getNo_Conection_To_Server_Message();
    }
		
		// The trace is printed for every exception, matched or not.
		exception.printStackTrace();
		return errorMessage;
	}

	/**
	 * The getters return resource IDs, not text; callers resolve them through Resources or pass
	 * them to a view.
	 */
	public int getActionNotAllowed() {
		return R.string.Action_not_allowed;
	}
	public int getCould_not_parse_server_output() {
		return R.string.Could_not_parse_server_output;
	}
	public int getNo_Conection_To_Server_Message() {
		return R.string.no_connection_to_server_text;
	}
	public int getSession_Timeout_Message() {
		return R.string.No_session;
	}
	public int getInternal_Error_Message() {
		return R.string.Internal_error;
	}
	public int getInvalid_Login_Message() {
		return R.string.login_invalid;
	}
}
