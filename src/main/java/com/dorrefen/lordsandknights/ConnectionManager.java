/*
 * Sends each client request to the game's login and world servers as a URL-encoded POST, then
 * hands the JSON reply to a shared JsonProcessor. Each public method builds a new parameter map
 * and sets the static params, currentServerPath and currentActionName fields. sendRequest then
 * reads those fields to build the URL and body, adds the player hash, stored cookies and headers,
 * and posts the body. It stores any new Set-Cookie values, reads the reply on status 200 and
 * records its touchDate. checkResponse turns known error texts into exceptions before the
 * processor parses the reply. configurateUriAndWorldServerPathForWorldRequest sets the host and
 * world path that world-server calls use, so it runs before them.
 */
package com.dorrefen.lordsandknights;

import android.net.Uri;
import android.util.Log;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.StartScreenActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerAllianceReport;
import com.dorrefen.lordsandknights.model.BKServerDiscussion;
import com.dorrefen.lordsandknights.model.BKServerForumThreadMessage;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.Product;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.utils.CryptoUtils;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared by every call: the parameter map, action name, host, server path,
 * last connection and header map are overwritten on each request. One request's setup and its
 * sendRequest call must therefore finish before the next request begins. The one instance method,
 * outboundTroops, still writes these same static fields.
 */
public class ConnectionManager {

	/** Property list version sent with each request. **/
	public static final String VERSION = "3";

	/** Value for send an android type. **/
	public static final String DEVICE_TYPE_ANDROID = "Android";

	/**
	 * Log tag for this class, the simple class name "ConnectionManager".
	 */
	private final static String LOG = ConnectionManager.class.getSimpleName();

	/**
	 * Connection for the server
	 */
	private static HttpURLConnection httpconn;
	/**
	 * Path prefix of every login-server action. sendRequest and getUri compare currentServerPath
	 * with it by value to decide whether the host has to be recomputed.
	 */
	private static final String loginServerPath = "/DORREFEN/WebObjects/BKLoginServer.woa/";
	/**
	 * Path prefix of world-server actions. It starts with a default value and is replaced by
	 * configurateUriAndWorldServerPathForWorldRequest with the chosen world's path plus a trailing
	 * slash, so appending "wa/" gives a well-formed segment.
	 */
	private static String worldServerPath = "/DORREFEN/WebObjects/BKWorldServer.woa/";
	/**
	 * Params which are currently used for request.
	 */
	private static Map<String, String> params = new TreeMap<String, String>();

	/**
	 * Variables, which contains the current state of a request.
	 */
	private static String currentActionName;
	/**
	 * Scheme, host and optional port that form the base of the next request URL. Null tells
	 * sendRequest to fall back to getUri.
	 */
	private static String currentHostName;
	/**
	 * Path prefix of the next request: loginServerPath or worldServerPath, as set by the calling
	 * public method just before sendRequest.
	 */
	private static String currentServerPath;

	/**
	 * Json Processor. for parsing.
	 */
	private static JsonProcessor jsonProcessor;

	/**
	 * Header map of the most recent response, replaced after every request by
	 * gettingTheCookiesWithTheFirstRequestToWorldServer.
	 */
	private static Map<String, List<String>> headerFields = new HashMap<String, List<String>>();

	/**
	 * Matched against header names with equalsIgnoreCase, so "set-cookie" written in any letter
	 * case counts.
	 */
	private static final String SET_COOKIE = "Set-Cookie";
	/** The value separator. */
	private static final String COOKIE_VALUE_DELIMITER = ";";

	/** Name / value separator. */
	private static final char NAME_VALUE_SEPARATOR = '=';

	/**
	 * Picks the base URL from string resources. With the dev world flag on, login-server calls get
	 * the dev login URL and every other call gets the dev server URL. With the flag off, both
	 * kinds share serverConnetionURL. It reads StartScreenActivity's context, so that context has
	 * to exist before the first request is made.
	 */
	static private String getUri() {
		return (GlobalHelper.devWorldChoosed) ? ((currentServerPath.equals(loginServerPath)) ? StartScreenActivity
				.getContext().getResources().getString(R.string.devLoginServerConnetionURL)
				: StartScreenActivity
						.getContext().getResources().getString(R.string.devServerConnetionURL))
				: StartScreenActivity
						.getContext().getResources().getString(R.string.serverConnetionURL);
	}

	/**
	 * Performs one POST using the static state the caller has just set. It returns the reply text,
	 * or an empty string when the status is not 200. It cannot return null, because the builder
	 * starts empty and is only appended to. Each caller passes the result straight to
	 * checkResponse, which reports the empty string as an unparseable reply.
	 */
	static private String sendRequest() throws MalformedURLException,
			IOException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// Collects the reply lines. It stays empty when the status is not 200 or the body has no
		// lines.
		StringBuilder response = new StringBuilder();
		// The host is recomputed when none is set or when the call targets the login server, so
		// login calls always use getUri. World calls keep the host set by
		// configurateUriAndWorldServerPathForWorldRequest. After a login-server call the field
		// holds getUri's value, and later world-server calls reuse it until the configure method
		// runs again.
		if (currentHostName == null
				|| currentServerPath.equals(loginServerPath)) {
			currentHostName = getUri();
		}

		// Assigned only once the full URL string is known, below.
		URL url = null;
		// The builder keeps the scheme and authority of the host. The path call on the next line
		// replaces whatever path the host string carried.
		Uri.Builder uriBuilder = Uri.parse(currentHostName).buildUpon();
		// The final path is server path + "wa/" + the mapped action name, e.g.
		// "/DORREFEN/WebObjects/BKLoginServer.woa/wa/" followed by the value stored for
		// "worldsAction". An action name missing from the table yields the text "null" in the
		// path.
		uriBuilder.path(currentServerPath + "wa/" + ActionManager.actionTable.get(currentActionName));
		// A second, empty builder exists only to URL-encode the parameters. Its encoded query
		// becomes the POST body, so no parameter is put into the request URL.
		Uri.Builder bodyBuilder = new Uri.Builder();
		// Iteration follows the map's own order. With the TreeMap that every caller but
		// startVacationMode uses, keys are sorted by String.compareTo, uppercase before lowercase.
		// For params {id=7, PropertyListVersion=3} the body starts "PropertyListVersion=3&id=7".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// appendQueryParameter percent-encodes key and value, so characters such as '&', '='
			// or spaces in a message cannot split the body into extra fields.
			bodyBuilder.appendQueryParameter(key, value);
		}

		// The hash pair is added only once a session player exists, so login-server calls made
		// before connecting carry the plain parameters alone. It is appended after every map
		// entry, so it always ends the body.
		if (BKServerSession.player != null) {

			String appPass = "APP_SECRET_PLACEHOLDER";
			// The player id also serves as the name of the hash parameter; player 42, for
			// instance, yields a body field named "42".
			String playerId = String.valueOf(BKServerSession.player.getId());

			// Formats the date as "yyyy-MM-dd HH:mm:ss" followed by a space and the literal text
			// "Etc/GMT". The zone is set to GMT on the next line, so the digits are GMT clock time
			// whatever zone the device uses.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss 'Etc/GMT'");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Uses the touch date stored from an earlier reply (see the end of this method), so
			// each hash depends on the last reply that carried a touchDate.
			String hashedDateString = sdf.format(BKServerSession.touchDate);

			// When the player object has no touch date, the formatted value is discarded and a
			// fixed literal is hashed and sent instead.
			if (BKServerSession.player.getTouchDate() == null) {
				hashedDateString = "randomDate()";
			}

			// The hash is sent under the player id as parameter name
			String string = appPass + playerId + hashedDateString;
			// The input is a plain concatenation with no separators: for player 42 and date text D
			// it is the app value, then "42", then D. The same date text is sent again below,
			// unhashed, as its own parameter next to the digest.
			String sha1Hash = CryptoUtils.SHA1(string);
			bodyBuilder.appendQueryParameter(playerId, sha1Hash);
			bodyBuilder.appendQueryParameter("hashedDateString",
					hashedDateString);
		}

		// getEncodedQuery returns null when nothing was appended. Replacing it with the empty
		// string keeps the byte conversion and the length setting below valid.
		String body = bodyBuilder.build().getEncodedQuery();
		if (body == null) {
			body = "";
		}

		// Only the URL is logged, and clearQuery strips any query string from it. The body, which
		// holds passwords and the hash, is not logged here.
		String urlString = uriBuilder.build().toString();
		Log.d(LOG, "requesting http url: "
				+ Uri.parse(urlString).buildUpon().clearQuery().build());
		url = new URL(urlString);

		// Each request opens a new connection and stores it in the static field. The cookie step
		// reads it right after the body is written.
		httpconn = (HttpURLConnection) url.openConnection();
		httpconn.setRequestMethod("POST");
		httpconn.addRequestProperty("Accept", "application/json");
		// Sends the device locale's language code in lower case, for example "de" for a German
		// locale.
		httpconn.addRequestProperty("Accept-Language", Locale.getDefault()
				.getLanguage().toLowerCase());

		// addRequestProperty adds a header rather than replacing one, so every entry of the list
		// is sent. The list is empty before the first cookie-setting reply and right after
		// makeDisconnect, and then no Cookie header goes out.
		if (!GlobalHelper.cookieList.isEmpty()) {
			// Set the Cookie property
			for (int i = 0; i < GlobalHelper.cookieList.size(); i++) {
				httpconn.addRequestProperty("Cookie",
						GlobalHelper.cookieList.get(i));
				Log.v(LOG, "Setting Cookie");
			}

		}

		// After URL encoding the body holds only ASCII characters, so its UTF-8 byte count equals
		// its length. Fixed-length streaming has to be set before getOutputStream, and the bytes
		// written have to match that length exactly.
		byte[] bodyBytes = body.getBytes("UTF-8");
		httpconn.setDoOutput(true);
		httpconn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		httpconn.setFixedLengthStreamingMode(bodyBytes.length);
		// Closing in finally releases the stream even when write fails; the IOException still
		// reaches the caller.
		OutputStream output = httpconn.getOutputStream();
		try {
			output.write(bodyBytes);
			output.flush();
		} finally {
			output.close();
		}

		// GETTING THE COOKIES WITH THE FIST REQUEST TO THE WORLD SERVER
		gettingTheCookiesWithTheFirstRequestToWorldServer();

		// IF THE REQUEST WAS SUCCESSFUL
		if (httpconn.getResponseCode() == 200) {
			// Reached only on status 200; any other status skips the body and leaves the response
			// empty. The headers have already been read by the cookie step at this point.
			BufferedReader input = new BufferedReader(new InputStreamReader(
					httpconn.getInputStream()), 8192);
			String strLine;
			// READ THE RESPONSE ROW by ROW
			while ((strLine = input.readLine()) != null) {
				// Lines are appended without separators, so a multi-line reply becomes one line.
				// JSON parsing does not depend on those line breaks.
				response.append(strLine);
			}
			input.close();
		}

		// FILING THE TOUCH DATE OF THE SESION OBJECT
		try {
			// Parses the whole reply as JSON twice, once to test for touchDate and once to read
			// it. An empty or non-JSON reply throws JSONException, which is printed and otherwise
			// ignored, so the text still goes back to the caller and checkResponse.
			if (new JSONObject(response.toString()).has("touchDate")) {
				DateConverter dc = new DateConverter();
				// The stored date feeds the hash of the next request built by this method.
				BKServerSession.touchDate = dc
						.convertStringToDate(new JSONObject(response.toString())
								.getString("touchDate"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the empty string for a non-200 status, never null.
		return response.toString();
	}

	/**
	 * Classifies a reply with plain substring tests and returns silently when none match. The
	 * tests need the exact spacing "\"error\" :", with a space before the colon. A reply written
	 * as "\"error\":" passes through unchanged to the JSON processor. The generic error test also
	 * matches the two specific messages, so those two have to stay ahead of it.
	 */
	private static void checkResponse(String response)
			throws NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException,
			InvalidLoginException, InvalidLoginException, JSONException {
		if (response == null) {
			throw new NoConnectionToServerException();

		} else if (response.equals("")) {
			// A non-200 status arrives here as the empty string and is reported as an unparseable
			// reply.
			throw new InternalErrorException("Could_not_parse_server_output");

		} else if (response.toLowerCase().equals(
				"<!DOCTYPE".toLowerCase())) {
			throw new InternalErrorException("Could_not_parse_server_output");

		} else if (response.contains("\"error\" : \"No session.\"")) {
			// Raised for a missing session, e.g. the reply {"error" : "No session."}.
			throw new SessionTimeOutException();

		} else if (response.contains("\"error\" : \"Login does not exist.\"")) {
			// Raised for the reply text "Login does not exist." placed after the error key with
			// the same spacing.
			throw new InvalidLoginException();
		} else if (response.contains("\"error\" :")) {
			// Any other error needs the whole reply to be one JSON object, or the constructor
			// throws JSONException to the caller. A message string becomes the exception text,
			// e.g. {"error" : "Not enough gold"} gives InternalErrorException("Not enough gold").
			// An error value of JSON null gives the no-argument form.
			JSONObject jsonObject = new JSONObject(
					response);
			if (!jsonObject.isNull("error")) {

				String errorMsg = jsonObject.getString("error");

				throw new InternalErrorException(errorMsg);
			} else {
				throw new InternalErrorException();
			}
		}
	}

	/**
	 * Stores the cookies from this response's Set-Cookie headers as ready-made Cookie header
	 * values in GlobalHelper.cookieList. It runs after every request, not only the first one.
	 * getHeaderFields makes the connection read the response status and headers, so this call has
	 * to follow the body write.
	 */
	private static void gettingTheCookiesWithTheFirstRequestToWorldServer()
			throws NoConnectionToServerException {
		headerFields = httpconn.getHeaderFields();
		// A null header map is treated as having no response from the server.
		if (headerFields == null) {
			throw new NoConnectionToServerException();
		}

		else if (!headerFields.isEmpty()) {
			// Cookies from all Set-Cookie headers are gathered first, so that a reply with any
			// cookie replaces the stored list in a single step. A reply without Set-Cookie leaves
			// the previous list in force.
			List<Cookie> simpleCookieList = new ArrayList<Cookie>();
			Iterator<Map.Entry<String, List<String>>> it = headerFields
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> elem = it.next();

				String name = elem.getKey();

				// HttpURLConnection lists the status line under a null key, so the null check has
				// to come before the name test.
				if (name != null && name.equalsIgnoreCase(SET_COOKIE)) {
					final List<String> headerStrings = elem.getValue();

					// One Set-Cookie key can hold several header values, and each value gives at
					// most one cookie.
					for (String aString : headerStrings) {
						// Only the leading name=value pair of each header is used
						StringTokenizer st = new StringTokenizer(aString,
								COOKIE_VALUE_DELIMITER);
						if (st.hasMoreTokens()) {
							String token = st.nextToken();
							// Each header value has to begin with name=value. For "sid=abc;
							// Path=/" the first token "sid=abc" yields name "sid" and value "abc",
							// and attributes such as Path are dropped. The split is at the first
							// '=', so "t=a=b" gives name "t" and value "a=b". A first token with
							// no '=' makes indexOf return -1, and substring then throws
							// StringIndexOutOfBoundsException.
							String n = token.substring(0,
									token.indexOf(NAME_VALUE_SEPARATOR));
							String v = token
									.substring(
											token.indexOf(NAME_VALUE_SEPARATOR) + 1,
											token.length());
							// BasicClientCookie keeps only name and value here; domain, path and
							// expiry stay unset, so nothing in this class expires or scopes the
							// stored cookies.
							BasicClientCookie aBasicClientCookie = new BasicClientCookie(
									n, v);

							simpleCookieList.add(aBasicClientCookie);

						}
					}

				}
			}
			// Replacing rather than merging means a reply that sets only some cookies drops the
			// others from the list.
			if (simpleCookieList.size() > 0) {
				GlobalHelper.cookieList = new ArrayList<String>(
						simpleCookieList.size());
				// With oneHeader set to true, the RFC 2109 spec joins all collected cookies into
				// one header value that begins with a $Version attribute. The list therefore ends
				// up holding one string, which sendRequest sends as one Cookie header. The null
				// date patterns matter only when parsing cookies, not when formatting them.
				RFC2109Spec aRFC2109Spec = new RFC2109Spec(null, true);
				List<Header> headerList = aRFC2109Spec
						.formatCookies(simpleCookieList);
				for (Header aHeader : headerList) {
					GlobalHelper.cookieList.add(aHeader.getValue());
					Log.v(LOG, "RFC2109 cookie stored");
				}
			}
		}

	}

	/**
	 * Method must be invoked before world request. This method configurates the
	 * uri and worldServerPath
	 * 
	 * @param url
	 *            - this url is fetch from login request.
	 */
	public static void configurateUriAndWorldServerPathForWorldRequest(
			String _url) {
		// Splits the world URL into a host part and a path part with Android's Uri parser.
		Uri u = Uri.parse(_url);

		String p = u.getPath();
		String h = u.getHost();
		Integer port = u.getPort();
		// getPort returns -1 when the URL names no port, and then no port suffix is added to the
		// host.
		if (port != -1) {
			h += (":" + port.toString());
		}
		String sc = u.getScheme();

		worldServerPath = p + "/";
		currentHostName = sc + "://" + h;
	}

	/**
	 * Requests the worlds which match to this user.
	 * 
	 * @return the raw server response
	 */
	public static String makeWorldRequest() throws JSONException,
			MalformedURLException, IOException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Sends the credentials and device data to the login server and asks it for the worlds
		// available to this login.
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);
		parameters.put("deviceId", LoginHelper.deviceId);
		parameters.put("deviceType", LoginHelper.deviceType);
		parameters.put("PropertyListVersion", VERSION);

		currentHostName = null; // Force use the default hostName
		currentServerPath = loginServerPath;
		// The static fields are all set before sendRequest, which reads them and nothing passed as
		// an argument.
		params = parameters;
		currentActionName = "worldsAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		
		// The worlds are parsed only after checkResponse has passed, so an error reply never
		// reaches the processor. The raw text is returned as well.
		getJsonProcessor().processWorldsJsonData(response);
		return response;
	}

	public static String makeConnectToWorldServer() throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// The flag is raised before the request and stays set even if the request or checkResponse
		// throws.
		LoginHelper.isFirstConnectRequestToWorldServer = true;

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Reads LoginHelper.choosedWorld, so a world has to be chosen first. worldServerPath and
		// currentHostName should already point at that world through
		// configurateUriAndWorldServerPathForWorldRequest.
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);
		parameters.put("worldId",
				Integer.toString(LoginHelper.choosedWorld.getId()));
		parameters.put("PropertyListVersion", VERSION);

		// Unlike makeWorldRequest, this leaves the host untouched, so the world host chosen
		// earlier is kept.
		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "connectActionToWorldServer";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processConnectJsonData(response);
	}

	/**
	 * This method send product array action request and return array off
	 * products.
	 * 
	 * @return List<Product>
	 */
	public static List<Product> productArrayAction()
			throws NoConnectionToServerException, IOException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, JSONException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();

		// Only the version is sent here; sendRequest adds the stored cookies and, when a session
		// player exists, the hash pair.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "productArrayAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		// The processor turns the reply into the Product list handed to the caller.
		return getJsonProcessor().processShopProductArrayInformation(response);
	}

	public static String googlePlayGenerateNonce()
			throws NoConnectionToServerException, IOException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, JSONException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();

		// The checked reply is returned as raw text for the caller to read the value from.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "generateNonce";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return response;
	}

	public static String googlePlayVerifyPurchase(String signedData,
			String signature) throws NoConnectionToServerException, IOException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, JSONException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();

		parameters.put("PropertyListVersion", VERSION);
		// Both values are passed through unchanged and URL-encoded into the body by sendRequest.
		parameters.put("signedData", signedData);
		parameters.put("signature", signature);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "verifyPurchase";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return response;
	}

	public static String makeConnectToLoginServer() throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Combines the chosen world with the device data. As a login-server call, its host is
		// recomputed from getUri in sendRequest, whatever host was set before.
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);
		parameters.put("worldId",
				Integer.toString(LoginHelper.choosedWorld.getId()));
		parameters.put("deviceId", LoginHelper.deviceId);
		parameters.put("deviceType", LoginHelper.deviceType);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "connectActionToLoginServer";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		// Parsed with processConnectJsonData, the same routine makeConnectToWorldServer uses.
		return getJsonProcessor().processConnectJsonData(response);
	}

	public static String makeDisconnect() throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();

		// Only the version goes out; the session cookies and hash identify the caller to
		// sendRequest's POST.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "disconnectAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);

		// Runs only when checkResponse passed. After it, the next request sends no Cookie header
		// until a reply sets new cookies; a failed disconnect keeps the old list.
		GlobalHelper.cookieList = new ArrayList<String>(0);
		return getJsonProcessor().processDisConnectJsonData(response);
	}

	public static String makeUpdate() throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();

		// Neither sendRequest nor checkResponse declares LostAllHabitatException, so in this
		// method only processUpdateJsonData can raise it.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "updateAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processUpdateJsonData(response);

	}

	public static Map<String, String> makeCreate() throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Sends the fixed DEVICE_TYPE_ANDROID value rather than LoginHelper.deviceType, and it
		// targets the world-server path, unlike the other account calls.
		parameters.put("nick", LoginHelper.nick);
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);

		parameters.put("worldId",
				Integer.toString(LoginHelper.choosedWorld.getId()));
		parameters.put("deviceType", DEVICE_TYPE_ANDROID);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "createAction";

		String response = sendRequest();
		checkResponse(response);
		// The processor's result comes back as a map of strings.
		return getJsonProcessor().processCreateJsonData(response);

	}

	public static String makeChangePassword(String oldPassword,
			String newPassword, String login) throws MalformedURLException,
			IOException, JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The current password goes under the key "password", and the login comes from the
		// argument, not from LoginHelper.
		parameters.put("password", oldPassword);
		parameters.put("newPassword", newPassword);
		parameters.put("login", login);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "changePasswordAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processChangePasswordAction(response);
	}

	public static String makeLostPassword(String login)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The checked reply is returned raw; nothing is parsed here.
		parameters.put("login", login);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "lostPasswordAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return response;
	}

	public static Map<String, String> makeMakeAccountPortable(String login,
			String password, String newPassword, String email)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// All four values come from the arguments, not from LoginHelper, and are sent as given.
		parameters.put("login", login);
		parameters.put("password", password);
		parameters.put("newPassword", newPassword);
		parameters.put("email", email);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "makeAccountPortableAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processMakeAccountPortableAction(response);
	}

	public static Map<String, String> makeCheckValidLogin(String login,
			String password, String isDoubleOptIn)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// isDoubleOptIn is sent as the text the caller passes in; nothing converts or checks it
		// here.
		parameters.put("isDoubleOptIn", isDoubleOptIn);
		parameters.put("login", login);
		parameters.put("password", password);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "checkValidLoginAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processCheckValidLoginAction(response);
	}

	public static List<BKServerPlayer> showRankingList(int start, int end)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// start and end are not validated here; start 0 and end 50, for example, go out as "0" and
		// "50".
		parameters.put("start", Integer.toString(start));
		parameters.put("end", Integer.toString(end));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "showRankingAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processShowRankingAction(response);
	}

	public static List<BKServerAlliance> getAllianceRankingListPortion(int start, int end)
			throws MalformedURLException, IOException, JSONException,
			SocketException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same start/end handling as showRankingList, but aimed at the alliance ranking action and
		// its own parser.
		parameters.put("start", Integer.toString(start));
		parameters.put("end", Integer.toString(end));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "showAllianceRankingAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processAllianceRankingAction(response);
	}

	public static String changeNickName(String nickname)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The nickname goes out exactly as given; this call's result comes from
		// processChangeNicknameAction.
		parameters.put("nick", nickname);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "changeNicknameAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processChangeNicknameAction(response);
	}

	public static BKServerPlayer playerInformation(Integer playerId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Integer.toString unboxes playerId, so a null id throws NullPointerException before any
		// request is made.
		parameters.put("id", Integer.toString(playerId));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "playerInformationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processPlayerInformationAction(response);
	}

	/**
	 * Declared without static, so it needs an instance, yet it writes the same static fields as
	 * the static methods. It sends the same transitAction as transitAction, but takes the
	 * dictionaries as ready strings and returns the checked raw reply without parsing it.
	 */
	public String outboundTroops(Integer sourceHabitatID,
			Integer destinationHabitatID, Integer transitType,
			String unitDictionary, String resourceDictionary)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Unboxing each Integer argument means a null id throws before any field is changed.
		parameters.put("sourceHabitatID",
				Integer.toString(sourceHabitatID));
		parameters.put("destinationHabitatID",
				Integer.toString(destinationHabitatID));
		parameters.put("transitType", Integer.toString(transitType));
		parameters.put("unitDictionary", unitDictionary);
		parameters.put("resourceDictionary", resourceDictionary);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "transitAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return response;

	}

	public static String sendInvitation(Integer playerId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The player id is unboxed here, so null fails before the request.
		parameters.put("id", Integer.toString(playerId));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "sendInvitationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processSendInvitationAction(response);
	}

	public static String cancelInvitation(Integer playerId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same parameters as sendInvitation; only the action name and parser differ.
		parameters.put("id", Integer.toString(playerId));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "cancelInvitationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processCancelInvitationAction(response);
	}

	public static String dismissPlayer(Integer playerId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The reply is parsed with processSendInvitationAction, the same routine sendInvitation
		// uses.
		parameters.put("id", Integer.toString(playerId));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "dismissPlayerAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processSendInvitationAction(response);
	}

	public static List<BKServerDiscussion> loadDiscussions()
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Only the version is sent; the reply lists discussion titles.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "discussionTitleArrayAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processDiscussionTitleArrayAction(response);
	}

	public static List<BKServerReport> loadReport(String habitatId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The habitat id arrives as text and is sent as it is.
		parameters.put("id", habitatId);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "habitatReportArrayAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		// Returns the report list that processHabitatReportArrayAction reads from the reply.
		return getJsonProcessor().processHabitatReportArrayAction(response);
	}

	public static List<BKServerAllianceReport> loadAllianceReports()
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "allianceReportArrayAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processAllianceReportArrayAction(response);
	}

	public static String removeDiscussions(String discussionId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("discussionId", discussionId);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "releaseFromDiscussionAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processReleaseFormDiscussion(response);
	}

	public static List<BKServerReport> deleteReport(String reportId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The reply is parsed by processHabitatReportArrayAction, the parser loadReport uses, so
		// the caller receives whatever report list it reads.
		parameters.put("id", reportId);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "deleteHabitatReportAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processHabitatReportArrayAction(response);
	}

	public static List<BKServerReport> deleteReportCategory(
			List<Integer> reportId) throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {
		// StringUtils.urlArray turns the id list into the single idArray value; its format is set
		// by that helper.
		String receivingPlayerArray = StringUtils.urlArray(reportId);
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("idArray", receivingPlayerArray);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "deleteHabitatReportArrayAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		// Parsed like loadReport's reply, as a habitat report list.
		return getJsonProcessor().processHabitatReportArrayAction(response);
	}

	public static String removeForumThread(String id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The thread id is sent as the given text.
		parameters.put("id", id);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "deleteForumThreadAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processDeleteForumThreadAction(response);
	}

	public static String setThreadClosed(String id, String closed)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("id", id);
		// closed is sent as the caller's text without conversion.
		parameters.put("closed", closed);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "setForumThreadClosedAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processCloseForumThreadAction(response);
	}

	public static String createForumThread(String content, String topic)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The TreeMap sorts keys, so the body lists content before topic regardless of insertion
		// order.
		parameters.put("topic", topic);
		parameters.put("content", content);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "createForumThreadAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processCreateForumThreadAction(response);
	}

	public static String createForumThreadEntry(String content, int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The int id is converted to its decimal form, e.g. 12 becomes "12".
		parameters.put("id", Integer.toString(id));
		parameters.put("content", content);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "createForumMessageAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processCreateForumThreadEntryAction(response);
	}

	public static List<BKServerForumThreadMessage> loadThreadEntries(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Reads one thread's messages by its numeric id.
		parameters.put("id", Integer.toString(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "forumMessageArrayAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processLoadThreadEntriesAction(response);
	}

	public static BKServerDiscussion loadDetailDiscussions(
			String discussionID) throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// discussionId is sent as given; the parsed discussion is returned.
		parameters.put("discussionId", discussionID);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "discussionAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		BKServerDiscussion currentItem = getJsonProcessor().processDiscussionAction(response);

		return currentItem;
	}

	public static BKServerDiscussion createDiscussion(
			List<Integer> playerArray, String content, String subject)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// List.toString gives "[3, 5, 8]", and removing the brackets leaves "3, 5, 8" with the
		// spaces kept. In the body this is encoded as "3%2C%205%2C%208". An empty list gives the
		// empty string.
		String receivingPlayerArray = playerArray.toString()
				.replace("[", "").replace("]", "");
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("receivingPlayerArray", receivingPlayerArray);
		parameters.put("subject", subject);
		parameters.put("content", content);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "createDiscussionAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		BKServerDiscussion currentItem = getJsonProcessor()
				.processCreateDiscussionAction(response);

		return currentItem;
	}

	public static BKServerDiscussion sendMailToAlliance(String content, String subject)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// /Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// No recipients are sent; the reply is read with processCreateDiscussionAction, the same
		// parser as createDiscussion.
		parameters.put("subject", subject);
		parameters.put("content", content);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "massMailAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		BKServerDiscussion currentItem = getJsonProcessor()
				.processCreateDiscussionAction(response);
		return currentItem;
	}

	public static BKServerDiscussion addDiscussionEntry(Integer discussionId, String content)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// /Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// discussionId is unboxed, so a null id throws before the request.
		parameters.put("discussionId", Integer.toString(discussionId));
		parameters.put("content", content);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "addDiscussionEntryAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		BKServerDiscussion currentItem = getJsonProcessor()
				.processAddDiscussionEntryAction(response);
		return currentItem;
	}

	public static String makeMapRequest(int mapX, int mapY, int mapWidth,
			int mapHeight) throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The four ints are sent in decimal; under the TreeMap they appear sorted as mapHeight,
		// mapWidth, mapX, mapY after PropertyListVersion.
		parameters.put("mapX", Integer.toString(mapX));
		parameters.put("mapY", Integer.toString(mapY));
		parameters.put("mapWidth", Integer.toString(mapWidth));
		parameters.put("mapHeight", Integer.toString(mapHeight));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "mapAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processMapJsonData(response);
	}

	public static int upgradeBuilding(int habitatId, boolean granted, int pk)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("habitatID", Integer.toString(habitatId));
		// Boolean.toString gives "true" or "false" for paymentGranted.
		parameters.put("paymentGranted", Boolean.toString(granted));
		parameters.put("primaryKey", Integer.toString(pk));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "upgradeBuildingAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processUpgradeBuilding(response);
	}

	public static int recruitUnit(int habitatID, boolean granted, int unitPk, int orderAmount)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same primaryKey/paymentGranted/habitatID scheme as upgradeBuilding, plus orderAmount for
		// the number of units.
		parameters.put("primaryKey", Integer.toString(unitPk));
		parameters.put("orderAmount", Integer.toString(orderAmount));
		parameters.put("paymentGranted", Boolean.toString(granted));
		parameters.put("habitatID", Integer.toString(habitatID));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "buildUnitAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processRecruitUnit(response);
	}

	public static int speedupBuilding(String id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The id is taken as text and sent unchanged.
		parameters.put("id", id);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "speedupBuildingUpgradeAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processSpeedupBuildingUpgrade(response);
	}

	public static int speedupResearch(BKServerHabitat habitat, BKServerKnowledge.BKServerKnowledgeOrder order)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The order's primary key and the habitat id are read from the given objects, so neither
		// may be null.
		parameters.put("primaryKey", String.valueOf(order.getPrimaryKey()));
		parameters.put("habitatID", String.valueOf(habitat.getId()));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "speedupKnowledgeResearchAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processSpeedupKnowledgeResearch(response);
	}

	public static int speedupMission(BKServerHabitat habitat, BKServerMission mission)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Mirrors speedupResearch but reads the key from the mission object.
		parameters.put("primaryKey", String.valueOf(mission.getPrimaryKey()));
		parameters.put("habitatID", String.valueOf(habitat.getId()));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "speedupMissionAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processSpeedupMission(response);
	}

	public static int finishBuilding(String id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same single-id shape as speedupBuilding, aimed at finishing instead.
		parameters.put("id", id);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "finishBuildingUpgradeAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processFinishBuildingUpgrade(response);
	}

	public static int finishResearch(BKServerHabitat habitat, BKServerKnowledge.BKServerKnowledgeOrder order)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same parameters as speedupResearch; only the action and parser differ.
		parameters.put("primaryKey", String.valueOf(order.getPrimaryKey()));
		parameters.put("habitatID", String.valueOf(habitat.getId()));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "finishKnowledgeResearchAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processFinishKnowledgeResearch(response);
	}

	/**
	 * Loads the full information of an alliance.
	 * 
	 * @return BKServerAlliance
	 */
	public static BKServerAlliance getAllianceInformation(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The alliance id is sent in decimal; the reply is parsed into a BKServerAlliance.
		parameters.put("id", Integer.toString(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "allianceInformationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processGetAllianceInformation(response);

	}

	/**
	 * Method for create a new alliance with the given name and description.
	 * 
	 * @param allianceName
	 * @param allianceText
	 */
	public static int formANewAlliance(String allianceName, String allianceText)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Name and description are sent as given under "name" and "descriptionText".
		parameters.put("name", allianceName);
		parameters.put("descriptionText", allianceText);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "createAllianceAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processFormAlliance(response);
	}

	public static int declineAllianceInvitation(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The invitation id is sent in decimal; the result is the processor's int.
		parameters.put("id", Integer.toString(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "declineInvitationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processDeclineInvitation(response);
	}

	public static int acceptAllianceInvitation(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same shape as declineAllianceInvitation with the accept action.
		parameters.put("id", Integer.toString(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "acceptInvitationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processAcceptInvitation(response);
	}

	public static int changeAllianceData(String newName, String newDescription)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Uses the same keys as formANewAlliance but the change action.
		parameters.put("name", newName);
		parameters.put("descriptionText", newDescription);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "changeAllianceDataAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processChangeAllianceData(response);
	}

	public static String disbandAlliance(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The alliance id is sent in decimal.
		parameters.put("id", Integer.toString(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "disbandAllianceAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processDisbandAlliance(response);
	}

	public static int leaveAlliance() throws MalformedURLException, IOException,
			JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Carries no alliance id; only the version is sent.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "leaveAllianceAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processLeaveAlliance(response);
	}

	public static String changeDiplomacyRelation(int allianceId, int relationship)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The relationship number is sent as it is under "diplomaticValue", and the alliance id
		// goes under "id".
		parameters.put("id", Integer.toString(allianceId));
		parameters.put("diplomaticValue", Integer.toString(relationship));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "setDiplomaticRelationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processChangeDiplomacyRelation(response);
	}

	public static String setPermissions(int playerId, int permissions)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The permission value is sent as a decimal number.
		parameters.put("id", Integer.toString(playerId));
		parameters.put("permission", Integer.toString(permissions));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "setPermissionAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processChangeAlliancePermission(response);
	}

	public static String createNewHabitat(int playerId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// The player id goes under "id".
		parameters.put("id", Integer.toString(playerId));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "createNewHabitatAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processCreateNewHabitat(response);
	}

	public static String changeHabitatNameAction(Integer habitatId, String name)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// habitatId.toString throws on null. The reply is parsed by processUpdateJsonData, the
		// routine makeUpdate uses.
		parameters.put("habitatID", habitatId.toString());
		parameters.put("name", name);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "changeHabitatNameAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processUpdateJsonData(response);
	}

	public static String researchKnowledgeAction(Integer habitatId, Integer pk)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException,
			LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Both Integers are converted with toString, so neither may be null.
		parameters.put("habitatID", habitatId.toString());
		parameters.put("primaryKey", pk.toString());
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "researchKnowledgeAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processResearchKnowledgeActionResponse(
				response);
	}

	public static String executeMissionAction(Integer habitatId, Integer pk)
			throws MalformedURLException, IOException, JSONException,
			SocketException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same habitatID/primaryKey pair as researchKnowledgeAction.
		parameters.put("habitatID", habitatId.toString());
		parameters.put("primaryKey", pk.toString());
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "executeMissionAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processExecuteMissionActionResponse(response);
	}

	public static String tradeResourcesAction(Integer habitatId,
			Integer resourceId, Map<Integer, Integer> resources,
			Map<Integer, Integer> units) throws MalformedURLException,
			IOException, JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// StringUtils.urlDict turns each id-to-amount map into one parameter value; its format is
		// set by that helper.
		parameters.put("habitatID", habitatId.toString());
		parameters.put("wantedResourceID", resourceId.toString());
		parameters.put("resourceDictionary", StringUtils.urlDict(resources));
		parameters.put("unitDictionary", StringUtils.urlDict(units));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "tradeResourcesAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processtradeResourcesActionResponse(response);
	}

	public static int speedupUnitBuild(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// String.valueOf gives the decimal form of the int id.
		parameters.put("id", String.valueOf(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "speedupBuildUnitAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processSpeedupUnitBuild(response);
	}

	public static int finishUnitBuild(int id)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Same single-id shape as speedupUnitBuild.
		parameters.put("id", String.valueOf(id));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "finishBuildUnitAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processFinishUnitBuild(response);
	}

	public static String transitAction(Integer fromHabitatId, Integer toHabitatId,
			Integer transitType, Map<Integer, Integer> resources,
			Map<Integer, Integer> units) throws MalformedURLException,
			IOException, JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Both dictionaries are built with StringUtils.urlDict, unlike outboundTroops, which
		// receives ready strings.
		parameters.put("sourceHabitatID", fromHabitatId.toString());
		parameters.put("destinationHabitatID", toHabitatId.toString());
		parameters.put("transitType", transitType.toString());
		parameters.put("unitDictionary", StringUtils.urlDict(units));
		parameters.put("resourceDictionary", StringUtils.urlDict(resources));
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "transitAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processTransitActionResponse(response);
	}

	public static String startSpyingTransitAction(Integer fromHabitatId,
			Integer toHabitatId, Integer copper) throws MalformedURLException,
			IOException, JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// copper is sent under "copperAmount", and the reply is parsed the same way as
		// transitAction.
		parameters.put("sourceHabitatID", fromHabitatId.toString());
		parameters.put("destinationHabitatID", toHabitatId.toString());
		parameters.put("copperAmount", copper.toString());
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "startSpyingTransitAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processTransitActionResponse(response);
	}

	public static String startVacationMode() throws MalformedURLException,
			IOException, JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException,
			InvalidLoginException, InvalidLoginException, LostAllHabitatException {

		// Prepare parameters.
		Map<String, String> parameters = new HashMap<String, String>();

		// This map is a HashMap rather than a TreeMap; with a single entry the body is the same
		// either way.
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = worldServerPath;
		params = parameters;
		currentActionName = "startVacationMode";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processStartVacationModeActionResponse(
				response);
	}

	public static String sendPushRegistrationId(String aDeviceToken)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {
		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// deviceTypeId is the fixed string "2" in this and the other two push methods.
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);
		parameters.put("deviceId", LoginHelper.deviceId);
		parameters.put("deviceTypeId", "2");
		parameters.put("deviceToken", aDeviceToken);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "setC2DMInformationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processC2DMInformationAction(response);
	}

	public static String registerForPush(String deviceId, String aDeviceToken)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Builds the same parameters as sendPushRegistrationId; the device id sent is
		// LoginHelper.deviceId.
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);
		parameters.put("deviceId", LoginHelper.deviceId);
		parameters.put("deviceTypeId", "2");
		parameters.put("deviceToken", aDeviceToken);
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "setC2DMInformationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processC2DMInformationAction(response);
	}

	public static String unregisterForPush(String deviceId)
			throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException,
			InternalErrorException, InvalidLoginException, InvalidLoginException {

		// Prepare parameters.
		Map<String, String> parameters = new TreeMap<String, String>();
		// Differs from registerForPush only by leaving out deviceToken; it uses the same action
		// name.
		parameters.put("login", LoginHelper.login);
		parameters.put("password", LoginHelper.password);
		parameters.put("deviceId", LoginHelper.deviceId);
		parameters.put("deviceTypeId", "2");
		parameters.put("PropertyListVersion", VERSION);

		currentServerPath = loginServerPath;
		params = parameters;
		currentActionName = "setC2DMInformationAction";

		// send the request.
		String response = sendRequest();
		checkResponse(response);
		return getJsonProcessor().processC2DMInformationAction(response);
	}

	/**
	 * Creates the processor on first use and returns that same instance afterwards, so every
	 * request method shares one JsonProcessor.
	 */
	private static JsonProcessor getJsonProcessor() {
		if (jsonProcessor == null) {
			jsonProcessor = new JsonProcessor();
		}
		return jsonProcessor;
	}

	public static class LoginactionconnectResponse {}
}
