/*
 * Turns JSON response strings from the game server into model objects and into updates of the
 * static session state held in BKServerSession and GlobalHelper. Each process method parses its
 * input, looks at the "error" key first (many also look at "info"), and then either reports that
 * text or builds objects and writes session fields. processConnectJsonData fills the static
 * catalogues and sets BKServerSession.player. The methods that call updatePlayer,
 * setPlayerObjectData or setDiscussionList dereference that player, so they rely on it already
 * being set. Failures that are not returned as text are kept in the static lastErrorMessage, which
 * is read through getLastErrorMessage.
 */
package com.dorrefen.lordsandknights;

import android.content.Context;

import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.global.DefaultValues;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerAllianceReport;
import com.dorrefen.lordsandknights.model.BKServerDiscussion;
import com.dorrefen.lordsandknights.model.BKServerForumThreadMessage;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.Product;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Instances keep only scratch state, the last parsed object and a loop counter. Results leave
  * through return values or static fields of BKServerSession and GlobalHelper.
  */
 public class JsonProcessor  {
	
	 /**
	  * Tag built from the simple class name; it is exposed only through getLog.
	  */
	 private static final String LOG = JsonProcessor.class.getSimpleName();
	/**
	 * Parsed response of the current call. Most methods set it to null before returning. The
	 * account, login and notification parsers leave it set. The mission, trade, transit and
	 * vacation parsers declare a local variable of the same name, so they never touch this field.
	 */
	private JSONObject jsonObject;
	/**
	 * Loop counter shared by every array loop in the class instead of a local variable. After a
	 * call it holds the length of the last array walked.
	 */
	int index;
	/**
	 * Static, so it is shared by all instances. It is overwritten on each recorded failure and
	 * never cleared here, so it holds the most recent failure rather than necessarily the current
	 * call's. Methods that return null or -1 leave the reason here.
	 */
	private static String lastErrorMessage;
	
	/**
	 * Builds a new session from the connect response and returns "" on success or the server's
	 * error text. The error branch does not write lastErrorMessage.
	 */
	public  String processConnectJsonData(String jsonData) throws JSONException {
		String errorMessage = "";
		jsonObject = new JSONObject(jsonData);
		// isNull is true both when the key is absent and when it holds JSON null, so either case
		// counts as success.
		if( jsonObject.isNull("error"))
		{
			// A new session object is installed first. The catalogues below are then written to
			// static fields of BKServerSession.
			BKServerSession.setSession(new BKServerSession());
			
			JSONObject defaultValuesJsonObject = jsonObject.getJSONObject("defaultValues");
			BKServerSession.defaultValues = new DefaultValues(defaultValuesJsonObject);
			
			// Constructing all units
			JSONArray unitArray = jsonObject.getJSONArray("Unit");
			BKServerSession.units = new BKServerUnit[unitArray.length()];
			BKServerSession.unitsDictionary = new Hashtable<>();
			for (index = 0; index < unitArray.length(); index++) 
			{
				BKServerUnit u = new BKServerUnit(unitArray.getJSONObject(index));
				BKServerSession.units[index] = u;
				BKServerSession.unitsDictionary.put(u.getPrimaryKey(), u);
			}
			//Constructing all missions
			JSONArray missionArray = jsonObject.getJSONArray("Mission");
			BKServerSession.missions = new BKServerMission[missionArray.length()];
			BKServerSession.missionsDictionary = new Hashtable<>();
			for (index = 0; index < missionArray.length(); index++) 
			{
				BKServerMission mi = new BKServerMission(missionArray.getJSONObject(index));
				BKServerSession.missions[index] = mi;
				BKServerSession.missionsDictionary.put(mi.getPrimaryKey(), mi);
			}
			//Constructing all resources
			JSONArray resourceArray = jsonObject.getJSONArray("Resource");
			BKServerSession.resources = new BKServerResource[resourceArray.length()];
			BKServerSession.resourcesDictionary = new Hashtable<>();
			for (index = 0; index < resourceArray.length(); index++) 
			{
				BKServerResource r = new BKServerResource(resourceArray.getJSONObject(index));
				BKServerSession.resources[index] = r;
				BKServerSession.resourcesDictionary.put(r.getPrimaryKey(), r);
			}

			//Constructing all buildings
			JSONArray buildingArray = jsonObject.getJSONArray("Building");
			BKServerSession.buildings = new BKServerBuilding[buildingArray.length()];
			BKServerSession.buildingsDictionary = new Hashtable<>();
			for (index = 0; index < buildingArray.length(); index++) 
			{
				BKServerBuilding b = new BKServerBuilding(buildingArray.getJSONObject(index));
				BKServerSession.buildings[index] = b;
				BKServerSession.buildingsDictionary.put(b.getPrimaryKey(), b);
			}
			//Constructing all modifiers
			JSONArray modifierArray = jsonObject.getJSONArray("Modifier");
			BKServerSession.modifiers = new BKServerModifier[modifierArray.length()];
			BKServerSession.modifiersDictionary = new Hashtable<>();
			for (index = 0; index < modifierArray.length(); index++) 
			{
				BKServerModifier mo = new BKServerModifier(modifierArray.getJSONObject(index));
				BKServerSession.modifiers[index] = mo;
				BKServerSession.modifiersDictionary.put(mo.getPrimaryKey(), mo);
			}
			//Constructing all knowledges
			JSONArray knowledgeArray = jsonObject.getJSONArray("Knowledge");
			BKServerSession.knowledges = new BKServerKnowledge[knowledgeArray.length()];
			BKServerSession.knowledgesDictionary = new Hashtable<>();
			for (index = 0; index < knowledgeArray.length(); index++) 
			{
				BKServerKnowledge k = new BKServerKnowledge(knowledgeArray.getJSONObject(index));
				BKServerSession.knowledges[index] = k;
				BKServerSession.knowledgesDictionary.put(k.getPrimaryKey(), k);
			}
					
			// Dawn and dusk are kept as the raw strings from the response and are not parsed.
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			// The server time is parsed and stored before the local/server offset is calculated,
			// so the offset is computed only after the new time is in place.
			BKServerSession.setTime(new DateConverter().convertStringToDate(jsonObject.getString("time")));
			BKServerSession.calculateDifferenceBetweenLocalAndServerTime();
			// The session id is set to the constant "1" rather than read from the response.
			BKServerSession.sessionID = "1";
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.serverName = jsonObject.getString("serverName");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			// Connect reads the player from the lower-case "player" key, while
			// processPlayerInformationAction reads "Player".
			BKServerPlayer p = new BKServerPlayer(jsonObject.getJSONObject("player"));
			BKServerSession.player = p;
		}
		else
		{
			errorMessage = jsonObject.getString("error");
		}
		// The parsed tree is dropped on both paths. System.gc only asks the VM to collect and does
		// not guarantee a collection.
		jsonObject=null;
		System.gc();
		return errorMessage;
	}

	
	/**
	 * Returns a map holding only the keys present with non-null values. On error it holds just
	 * "error", which is also stored in lastErrorMessage. For example,
	 * {"login":"a","password":null} yields {"login":"a"}.
	 */
	public  Map<String, String> processCreateJsonData(String jsonData) throws JSONException {
		jsonObject = new JSONObject(jsonData);
		Map<String, String> map = new HashMap<String, String>();
		{
			if (!jsonObject.isNull("error")) {
				lastErrorMessage = jsonObject.getString("error");
				map.put("error", lastErrorMessage);
			} else {
				if (!jsonObject.isNull("login")) {
					map.put("login", jsonObject.getString("login"));
				}
				if (!jsonObject.isNull("password")) {
					map.put("password", jsonObject.getString("password"));
				}
				if (!jsonObject.isNull("possibleNickname")) {
					map.put("possibleNickname", jsonObject
							.getString("possibleNickname"));
				}
				if (!jsonObject.isNull("error")) {
					map.put("error", jsonObject.getString("error"));
				}
			}
		}
		return map;
	}
	

	/**
	 * Returns the error text or the new password through the same String, and "" when neither key
	 * is present. On error the same text is also in lastErrorMessage, which lets callers tell the
	 * two outcomes apart.
	 */
	public  String processChangePasswordAction(String jsonData) throws JSONException {
		jsonObject = new JSONObject(jsonData);
		String newPassword = "";
		{
			if (!jsonObject.isNull("error")) {
				lastErrorMessage = jsonObject.getString("error");
				newPassword = lastErrorMessage;
			} else {
				if (!jsonObject.isNull("newPassword")) {
					newPassword = jsonObject.getString("newPassword");
				}
			}
		}
		return newPassword;
	}

	
	/**
	 * Same map contract as processCreateJsonData, with the keys "newPassword" and "email".
	 */
	public  Map<String, String> processMakeAccountPortableAction(String jsonData) throws JSONException {
		jsonObject = new JSONObject(jsonData);
		Map<String, String> map = new HashMap<String, String>();
		{
			if (!jsonObject.isNull("error")) {
				lastErrorMessage = jsonObject.getString("error");
				map.put("error", lastErrorMessage);
			} else {
				if (!jsonObject.isNull("newPassword")) {
					map.put("newPassword", jsonObject.getString("newPassword"));
				}
				if (!jsonObject.isNull("email")) {
					map.put("email", jsonObject.getString("email"));
				}
				if (!jsonObject.isNull("error")) {
					map.put("error", jsonObject.getString("error"));
				}
			}
		}
		return map;
	}
	
	/**
	 * Same map contract, with the keys "login", "password" and "loginId". An error also updates
	 * lastErrorMessage.
	 */
	public  Map<String ,String> processCheckValidLoginAction(String jsonData) throws JSONException 
	{
		
		Map<String ,String> map= new HashMap<String, String>();
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
		     lastErrorMessage = jsonObject.getString("error");
		     map.put("error",lastErrorMessage);
		}
		else
		{
			
			if( !jsonObject.isNull("login"))
			{
				map.put("login",jsonObject.getString("login"));
			}
			if( !jsonObject.isNull("password"))
			{
				map.put("password",jsonObject.getString("password"));
			}
			if( !jsonObject.isNull("loginId"))
			{
				map.put("loginId",jsonObject.getString("loginId"));
			}
			if( !jsonObject.isNull("error"))
			{
				map.put("error",jsonObject.getString("error"));
			}
		}
		return map;
		
	}
	
	/**
	 * "error" is checked after "info", so when both are present the error text wins. When neither
	 * is present the result is "".
	 */
	public  String processC2DMInformationAction(String jsonData) throws JSONException 
	{
		jsonObject = new JSONObject(jsonData);
		String ret="";
	    jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		return ret;
	}
	
	
	/**
	 * Builds the text shown for a push payload from aps.alert.loc-key and aps.alert.loc-args. Two
	 * known keys are mapped to string resources looked up by name. Any other key, or a known key
	 * with the wrong number of arguments, falls through to returning the raw key. A payload
	 * without aps or alert returns "".
	 */
	public  String processC2DMPayloadAction(Context mContext, String jsonData) throws JSONException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		String key = "";
		List<String> args = new ArrayList<String>();
		if( !jsonObject.isNull("aps"))
		{
			JSONObject aps = jsonObject.getJSONObject("aps");
			if( !aps.isNull("alert"))
			{
				// getJSONObject throws JSONException if alert is a plain string rather than an
				// object.
				JSONObject alert = aps.getJSONObject("alert");
				if( !alert.isNull("loc-key"))
				{
					key = alert.getString("loc-key");
				}
				if( !alert.isNull("action-loc-key"))
				{
					alert.getString("action-loc-key");
				}
				if( !alert.isNull("loc-args"))
				{
					JSONArray argArray = alert.getJSONArray("loc-args");
				    // Arguments keep their array order, so args.get(0) is the first loc-args
				    // entry.
				    for (index = 0; index < argArray.length(); index++) 
					{
						args.add(argArray.getString(index));
					}
				}
				
				
			}
		}
		
		if( key.equals("You are under attack!"))
		{
			// LOADING STRINGS
			String locKey = "you_are_under_attack";
			// getIdentifier returns 0 when no string of that name exists in the named package.
			// Passing 0 to getString then throws Resources.NotFoundException.
			int id = mContext.getResources().getIdentifier(locKey, "string","com.dorrefen.lkclientbeta");
			// Only exactly five arguments fill the attack text. Any other count leaves ret empty,
			// so the raw key is returned below.
			if( args!=null && args.size()==5)
			{
				ret = String.format(mContext.getString(id), args.get(0),args.get(1),args.get(2),args.get(3),args.get(4));
			}
		}
		
		if( key.equals("You have a new message."))
		{
			// LOADING STRINGS
			String locKey = "you_have_a_new_message";
			int id = mContext.getResources().getIdentifier(locKey, "string","com.dorrefen.lkclientbeta");
			// Three arguments are required, but only the first is passed to the format string.
			if( args!=null && args.size()==3)
			{
				ret =  String.format(mContext.getString(id), args.get(0));
			}
		}
		
		// ret can still be empty even for a known key, so the key itself is the fallback text.
		if( ret.equals(""))
		{
			ret = key;
		}
		
		return ret;
	}
	
	/**
	 * Reads the capitalised "Player" key and returns null on error, with the reason in
	 * lastErrorMessage. A success response without "Player" throws JSONException.
	 */
	public  BKServerPlayer processPlayerInformationAction(String jsonData) throws JSONException 
	{
		jsonObject = new JSONObject(jsonData);
		BKServerPlayer player = null;
		if( !jsonObject.isNull("error"))
		{
			 lastErrorMessage = jsonObject.getString("error");
			 jsonObject=null;
			 System.gc();
		}
		else
		{
			 player = new BKServerPlayer(jsonObject.getJSONObject("Player"));
			 jsonObject=null;
			 System.gc();
		}
		return player;
	}
	
	/**
	 * Returns "info" or "error" text, with error taking priority. Only when both are absent is the
	 * player merged. An "info" that is itself an empty string also counts as success here.
	 * updatePlayer may throw LostAllHabitatException, and then the field is not cleared.
	 */
	public  String processCreateForumThreadAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	/**
	 * Unlike the other forum actions, this one merges only when a lower-case "player" key is
	 * present. A response carrying only "Player" is therefore not merged, even though updatePlayer
	 * would accept it.
	 */
	public  String processCreateForumThreadEntryAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
			ret = jsonObject.getString("info");
		if( !jsonObject.isNull("error"))
		   ret = jsonObject.getString("error");

		if(ret.equals("") && !jsonObject.isNull("player"))
		{
			updatePlayer(jsonObject);							
		}
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	/**
	 * Same info/error priority as thread creation. The player is merged whenever both keys are
	 * absent.
	 */
	public  String processDeleteForumThreadAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
			ret = jsonObject.getString("info");

		if( !jsonObject.isNull("error"))
		   ret = jsonObject.getString("error");
		  
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	
	
	/**
	 * Same contract as processDeleteForumThreadAction.
	 */
	public  String processCloseForumThreadAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
																															
		if( !jsonObject.isNull("info"))
			ret = jsonObject.getString("info");

		if( !jsonObject.isNull("error"))
		   ret = jsonObject.getString("error");
		
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	/**
	 * Returns the discussion under "discussion", or null with the reason in lastErrorMessage.
	 */
	public  BKServerDiscussion processCreateDiscussionAction(String jsonData) throws JSONException 
	{
		jsonObject = new JSONObject(jsonData);
		BKServerDiscussion discussion = null;
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
		}
		else
		{
			discussion = new BKServerDiscussion(jsonObject.getJSONObject("discussion"));
			jsonObject=null;
			System.gc();
		}
		return discussion;
	}
	
	/**
	 * Identical contract to processCreateDiscussionAction: a lower-case "discussion" object on
	 * success, null on error.
	 */
	public  BKServerDiscussion processAddDiscussionEntryAction(String jsonData) throws JSONException 
	{
		jsonObject = new JSONObject(jsonData);
		BKServerDiscussion discussion = null;
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
		}
		else
		{
			discussion = new BKServerDiscussion(jsonObject.getJSONObject("discussion"));
			jsonObject=null;
			System.gc();
		}
		return discussion;
	}
	
	
	/**
	 * Returns a new list in server order, which is empty when the array is empty and null when the
	 * response has an error.
	 */
	public  List<BKServerDiscussion> processDiscussionTitleArrayAction(String jsonData) throws JSONException 
	{
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray discuccionsArray = jsonObject.getJSONArray("discussionTitleArray");
			List<BKServerDiscussion> discuccions = new ArrayList<BKServerDiscussion>();
			for (index = 0; index < discuccionsArray.length(); index++) 
			{
				BKServerDiscussion d = new BKServerDiscussion(discuccionsArray.getJSONObject(index));
				discuccions.add(d);
			}
			jsonObject=null;
			System.gc();
			return discuccions;
		}
		else
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return null;
		}
	}
	
/** THIS METHODE CONSTRUCT ALL THE REPORTS FROM THE INPUT STRING */
	
	public  List<BKServerReport> processHabitatReportArrayAction(String jsonData) throws JSONException 
	{
		// Each element's numeric "type" selects which report class is built. The codes 6, 14 and
		// 15 all map to BKServerReportTransitFinished, and 7 and 13 both map to
		// BKServerReportSpyFinished. Any code not listed, such as 4, 5 or 12, falls back to a
		// plain BKServerReport. An element without "type" throws JSONException and discards the
		// whole list.
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray discussionsArray = jsonObject.getJSONArray("habitatReportArray");
			
			List<BKServerReport> reports = new ArrayList<BKServerReport>();
			for (index = 0; index < discussionsArray.length(); index++) 
			{
				// temp is built for each element only to serve as the enclosing instance that the
				// non-static inner report classes need for the temp.new syntax.
				BKServerReport temp = new BKServerReport();
				int type = discussionsArray.getJSONObject(index).getInt("type");
				switch (type)
				{
				case 1:
					
					BKServerReport report = temp.new BKServerReportAttackWarning(discussionsArray.getJSONObject(index));
					reports.add(report);
					
					break;
				
				case 2:
					report = temp.new BKServerReportMissionFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 3:
					report = temp.new BKServerReportKnowledgeResearched(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 6:
					report = temp.new BKServerReportTransitFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				// Worked case: an element with type 14 becomes the same class as type 6.
				case 14:
					report = temp.new BKServerReportTransitFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 15:
					report = temp.new BKServerReportTransitFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 7:
					report = temp.new BKServerReportSpyFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 8:
					report = temp.new BKServerReportBattleRoundFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 9:
					report = temp.new BKServerReportLostForeignDefender(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 10:
					report = temp.new BKServerReportConquestFailed(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 11:
					report = temp.new BKServerReportConquest(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				case 13:
					report = temp.new BKServerReportSpyFinished(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
				// The default branch uses the outer constructor directly, so unknown codes still
				// yield a report instead of being dropped.
				default:
					
					report = new BKServerReport(discussionsArray.getJSONObject(index));
					reports.add(report);
					break;
			   	}
						
			}
			jsonObject=null;
			System.gc();
			return reports;
		}
		else
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return null;
		}
	}
	
	
	
	public  List<BKServerAllianceReport> processAllianceReportArrayAction(String jsonData) throws JSONException 
	{
		// Same dispatch scheme as the habitat reports. Codes 1 to 7 map one-to-one onto the inner
		// classes of BKServerAllianceReport, any other code builds the base class, and null is
		// returned on error.
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray reportArray = jsonObject.getJSONArray("allianceReportArray");
			
			List<BKServerAllianceReport> reports = new ArrayList<BKServerAllianceReport>();
			for (index = 0; index < reportArray.length(); index++) 
			{
				
				// Needed only as the enclosing instance for the inner report constructors below.
				BKServerAllianceReport temp = new BKServerAllianceReport();
				
				int type = reportArray.getJSONObject(index).getInt("type");
				switch (type)
				{
				case 1:
					
					BKServerAllianceReport.BKServerAllianceReportInvitation d1 = temp.new  BKServerAllianceReportInvitation(reportArray.getJSONObject(index));
					reports.add(d1);
					
					break;
				
				case 2:
					
					BKServerAllianceReport.BKServerAllianceReportAcceptInvitation d2 = temp.new BKServerAllianceReportAcceptInvitation(reportArray.getJSONObject(index));
					reports.add(d2);

					break;
				
				case 3:
					
					BKServerAllianceReport.BKServerAllianceReportDeclineInvitation d3 = temp.new BKServerAllianceReportDeclineInvitation(reportArray.getJSONObject(index));
					reports.add(d3);

					break;
				
				case 4:
					
					BKServerAllianceReport.BKServerAllianceReportDismiss d4 = temp.new BKServerAllianceReportDismiss(reportArray.getJSONObject(index));
					reports.add(d4);

					break;
				
				case 5:
					
					BKServerAllianceReport.BKServerAllianceReportSetPermission d5 = temp.new BKServerAllianceReportSetPermission(reportArray.getJSONObject(index));
					reports.add(d5);

					break;
				
				case 6:
					
					BKServerAllianceReport.BKServerAllianceReportMemberLeave d6 = temp.new BKServerAllianceReportMemberLeave(reportArray.getJSONObject(index));
					reports.add(d6);

					break;
				
				case 7:
					
					BKServerAllianceReport.BKServerAllianceReportChangeDiplomacy d7 = temp.new BKServerAllianceReportChangeDiplomacy(reportArray.getJSONObject(index));
					reports.add(d7);

					break;
				
				// Unknown codes, such as 0 or 8, are kept as base alliance reports rather than
				// skipped.
				default:
					
					BKServerAllianceReport d = new BKServerAllianceReport(reportArray.getJSONObject(index));
					reports.add(d);
					break;
			   	}
						
			}
			jsonObject=null;
			System.gc();
			return reports;
		}
		else
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return null;
		}
	}
	
	
	
	public  BKServerDiscussion processDiscussionAction(String jsonData) throws JSONException 
	{
		// Returns the discussion from the "discussion" key, or null with the error stored in
		// lastErrorMessage.
		jsonObject = new JSONObject(jsonData);
		BKServerDiscussion discussion;
		if( !jsonObject.isNull("error") )
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			discussion = null;
		}
		else
		{
		    discussion = new BKServerDiscussion(jsonObject.getJSONObject("discussion") );
			jsonObject=null;
			System.gc();
		}
		return discussion;
	}
	
	public  List<BKServerForumThreadMessage> processLoadThreadEntriesAction(String jsonData) throws JSONException 
	{
		String ret="";
		// A present "info" is treated as a failure just like "error": both set lastErrorMessage
		// and return null. When "info" is present it is checked first, so its text is what gets
		// stored.
		jsonObject = new JSONObject(jsonData);
		List<BKServerForumThreadMessage> discuccions = new ArrayList<BKServerForumThreadMessage>();
		
		if( !jsonObject.isNull("info"))
		{
			lastErrorMessage = jsonObject.getString("info");
			jsonObject=null;
			System.gc();
			discuccions = null;
		}
		else if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			discuccions = null;
		}
		else
		{
			if( ret.equals(""))
			{
				
				// On success the entries are appended in array order. An empty array gives an
				// empty list rather than null.
				JSONArray discuccionsArray = jsonObject.getJSONArray("forumMessageArray");
				for (index = 0; index < discuccionsArray.length(); index++) 
				{
					BKServerForumThreadMessage d = new BKServerForumThreadMessage(discuccionsArray.getJSONObject(index));
					discuccions.add(d);
				}
			}
			jsonObject = null;
			System.gc();
		}
		return discuccions;
	}
	
	/**
	 * The later checks override the earlier ones, so the priority is possibleNickname, then error,
	 * then info. A suggested nickname sets nickNameChanged to false. The flag is set to true and
	 * the player merged only when none of the three is present. An error without a suggestion
	 * leaves the flag at its previous value.
	 */
	public  String processChangeNicknameAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		// For example, a response with both "error" and "possibleNickname" returns the suggested
		// nickname, not the error.
		if( !jsonObject.isNull("possibleNickname"))
		{
			ret = jsonObject.getString("possibleNickname");
			GlobalHelper.nickNameChanged=false;
		}
		
		if( ret.equals(""))
		{
			GlobalHelper.nickNameChanged=true;
			updatePlayer(jsonObject);

		}
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	/**
	 * Same info/error pattern. Any player data in the response is merged only when neither key is
	 * present.
	 */
	public  String processSendInvitationAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	/**
	 * Same contract as processSendInvitationAction.
	 */
	public  String processCancelInvitationAction(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	
	/**
	 * Same contract. On success updatePlayer may throw LostAllHabitatException.
	 */
	public  String processChangeDiplomacyRelation(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	
	/**
	 * On success this merges through updateAllianceMember instead of updatePlayer, so the
	 * habitat-count check is skipped for this response.
	 */
	public  String processChangeAlliancePermission(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		if( ret.equals(""))
		{
			updateAllianceMember(jsonObject);
		}
		jsonObject = null;
		System.gc();
		return ret;
	}
	

	/**
	 * Same info/error pattern. A successful response is merged through updatePlayer.
	 */
	public  String processCreateNewHabitat(String jsonData) throws JSONException, LostAllHabitatException 
	{
		String ret="";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		
		if( ret.equals(""))
		{
			updatePlayer(jsonObject);
		}
		
		jsonObject = null;
		System.gc();
		return ret;
	}
	
	public  String processMapJsonData(String jsonData) throws JSONException {
		// Returns the error text, which is also kept in lastErrorMessage, or "" once the "map"
		// object has been handed to the existing BKServerSession.map. The success path does not
		// call System.gc.
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error") )
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject = null;
			System.gc();
			return lastErrorMessage;
		}
		else
		{
			BKServerSession.map.initMapData(jsonObject.getJSONObject("map"));
			jsonObject = null;
			return "";
		}
	}
	
	
	public  void processWorldsJsonData(String jsonData) throws JSONException {
		// No error check is made; the whole parsed response goes to the world list. The parsed
		// object is never stored in the field, so setting the field to null only drops whatever an
		// earlier call left there.
		GlobalHelper.serverWorlds.initWithJson(new JSONObject(jsonData));
		jsonObject=null;
		System.gc();
	}
	
	
	public  List<BKServerPlayer> processShowRankingAction(String jsonData) throws JSONException 
	{
		// Each element of "ranking" becomes a BKServerPlayer in array order. On error the result
		// is null and the reason is in lastErrorMessage.
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray rankingArray = jsonObject.getJSONArray("ranking");
			
			List<BKServerPlayer> ranking = new ArrayList<BKServerPlayer>();
			for (index = 0; index < rankingArray.length(); index++) 
			{
				BKServerPlayer p = new BKServerPlayer(rankingArray.getJSONObject(index));
				ranking.add(p);
			}
			jsonObject=null;
			System.gc();
			return ranking;
		}
		else
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return null;
		}
	}
	
	/* HANDLING ALLIANCE RANKING */
	
	public  List<BKServerAlliance> processAllianceRankingAction(String jsonData) throws JSONException 
	{
		// Same as the player ranking, but each element is built as a BKServerAlliance.
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray rankingArray = jsonObject.getJSONArray("ranking");
			
			List<BKServerAlliance> ranking = new ArrayList<BKServerAlliance>();
			for (index = 0; index < rankingArray.length(); index++) 
			{
				BKServerAlliance p = new BKServerAlliance(rankingArray.getJSONObject(index));
				ranking.add(p);
			}
			jsonObject=null;
			System.gc();
			return ranking;
		}
		else
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return null;
		}
	}
	
	/**
	 * Reports "info" or "error" text, with error winning, and changes no session state.
	 */
	public  String processDisConnectJsonData(String jsonData) throws JSONException {
		String ret = "";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("info"))
		{
			ret = jsonObject.getString("info");
		}
		if( !jsonObject.isNull("error"))
		{
			ret = jsonObject.getString("error");
		}
		jsonObject = null;
		System.gc();
		return ret;
	}
	
		
	
	//UPDATE ACTION
	
	public  String processUpdateJsonData(String jsonData) throws JSONException, LostAllHabitatException 
	{
		// Merges the player, refreshes the current habitat from it, and then copies the session
		// metadata. If updatePlayer throws, the metadata is not written and the field is not
		// cleared. Unlike connect, the time is assigned straight to serverTime, and no offset is
		// recomputed here.
		String errorMessage = "";
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
		}
		jsonObject=null;
		System.gc();
		return errorMessage;
	}
	
	/**
	 * Replaces the player's discussion list with the response's titles and returns "" or the error
	 * text. An error here does not update lastErrorMessage.
	 */
	public  String processReleaseFormDiscussion(String jsonData) throws JSONException {
		String errorMessage = "";
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray discuccionsArray = jsonObject.getJSONArray("discussionTitleArray");
			List<BKServerDiscussion> discuccions = new ArrayList<BKServerDiscussion>();
			for (index = 0; index < discuccionsArray.length(); index++) 
			{
				BKServerDiscussion d = new BKServerDiscussion(discuccionsArray.getJSONObject(index));
				discuccions.add(d);
			}
			BKServerSession.player.setDiscussionList(discuccions);
		}
		else
		{
			errorMessage = jsonObject.getString("error");
		}
		jsonObject=null;
		System.gc();
		return errorMessage;
	}
	
	/**
	 * Returns 0 after merging the player, refreshing the current habitat and copying the session
	 * metadata, or -1 with the reason in lastErrorMessage. The building, speed-up and finish
	 * methods below follow the same steps.
	 */
	public   int processRecruitUnit(String jsonData) throws JSONException, LostAllHabitatException 
	{
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
			jsonObject=null;
			System.gc();
			return 0;
			
		}
	}	
	
	/**
	 * Status is 0 on success and -1 on error. Any missing metadata key throws JSONException after
	 * the player has already been merged.
	 */
	public  int processUpgradeBuilding(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
	}		
	
	/**
	 * Same 0/-1 contract as processRecruitUnit. The player and current habitat are refreshed
	 * before the metadata.
	 */
	public  int processSpeedupBuildingUpgrade(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
			jsonObject=null;
			System.gc();
			return 0;
		}
	}	
	
	/**
	 * Same 0/-1 contract. LostAllHabitatException from updatePlayer propagates before any metadata
	 * is written.
	 */
	public  int processSpeedupKnowledgeResearch(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
			jsonObject=null;
			System.gc();
			return 0;
		}
	}
	
	/**
	 * Same 0/-1 contract as the other speed-up responses.
	 */
	public  int processSpeedupMission(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
			jsonObject=null;
			System.gc();
			return 0;
		}
	}
	/**
	 * Same 0/-1 contract as the other speed-up responses.
	 */
	public  int processSpeedupUnitBuild(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
			jsonObject=null;
			System.gc();
			return 0;
		}
	}	
	
	/**
	 * Same 0/-1 contract. On success the habitat refresh uses the just-merged player data.
	 */
	public  int processFinishUnitBuild(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			
			jsonObject=null;
			System.gc();
			return 0;
		}
	}	
	
	/**
	 * Same 0/-1 contract as processFinishUnitBuild.
	 */
	public  int processFinishBuildingUpgrade(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
		
	}
	
	/**
	 * Same 0/-1 contract as processFinishUnitBuild.
	 */
	public  int processFinishKnowledgeResearch(String jsonData) throws JSONException, LostAllHabitatException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
		
	}
	
	public  BKServerAlliance processGetAllianceInformation(String jsonData) throws JSONException 
	{
		// Returns the alliance under the "alliance" key, or null with the reason in
		// lastErrorMessage.
		BKServerAlliance alliance = null;
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject = null ;
			System.gc();
		}
		else
		{
			alliance = new BKServerAlliance(jsonObject.getJSONObject("alliance"));
			jsonObject = null ;
			System.gc();
		}
		return alliance;
	}
	
	public  List<Product> processShopProductArrayInformation(String jsonData) throws JSONException 
	{
		// Each element of "productArray" becomes a Product in array order. On error the result is
		// null and the reason is in lastErrorMessage.
		List<Product> productList = null;
		jsonObject = new JSONObject(jsonData);
		if( jsonObject.isNull("error"))
		{
			JSONArray pArray = jsonObject.getJSONArray("productArray");
			productList = new ArrayList<Product>();
			for (index = 0; index < pArray.length(); index++) 
			{
				Product aProduct = new Product(pArray.getJSONObject(index));
				productList.add(aProduct);
			}
			jsonObject=null;
			System.gc();
			return productList;
		}
		else
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return null;
		}
	}
	
	/**
	 * Writes the "player" object with setPlayerObjectData instead of updatePlayer, so no habitat
	 * check runs and LostAllHabitatException is not declared. A response without "player" throws
	 * JSONException.
	 */
	public  int processFormAlliance(String jsonData) throws JSONException 
	{
		
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			BKServerSession.player.setPlayerObjectData(jsonObject.getJSONObject("player"));
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
		
	}		
	
	/**
	 * Merges through updatePlayer but, unlike the building actions, does not refresh the current
	 * habitat.
	 */
	public  int processAcceptInvitation(String jsonData) throws JSONException, LostAllHabitatException 
	{
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
	}
	
	/**
	 * Same as processAcceptInvitation: the player is merged, with no habitat refresh.
	 */
	public  int processDeclineInvitation(String jsonData) throws JSONException, LostAllHabitatException 
	{
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
	}
	
	/**
	 * Same as processAcceptInvitation: the player is merged, with no habitat refresh.
	 */
	public  int processChangeAllianceData(String jsonData) throws JSONException, LostAllHabitatException 
	{
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			updatePlayer(jsonObject);
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
	}
	
	public  int processLeaveAlliance(String jsonData) throws JSONException 
	{
		// The alliance is cleared before the new player data is applied, so it stays null unless
		// setPlayerObjectData sets one again from the response.
		jsonObject = new JSONObject(jsonData);
		if( !jsonObject.isNull("error"))
		{
			lastErrorMessage = jsonObject.getString("error");
			jsonObject=null;
			System.gc();
			return -1;
		}
		else
		{
			BKServerSession.player.setAlliance(null);
			BKServerSession.player.setPlayerObjectData(jsonObject.getJSONObject("player"));
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			jsonObject=null;
			System.gc();
			return 0;
		}
	}
	
	public  String processDisbandAlliance(String jsonData) throws JSONException 
	{
		// Same steps as processLeaveAlliance, but it returns the error text instead of -1 and does
		// not write lastErrorMessage.
		jsonObject = new JSONObject(jsonData);
		String errorMessage = "";
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			BKServerSession.player.setAlliance(null);
			BKServerSession.player.setPlayerObjectData(jsonObject.getJSONObject("player"));
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
		}
		jsonObject=null;
		System.gc();
		return errorMessage;
	}
	
	public  String processResearchKnowledgeActionResponse(String response) throws JSONException, LostAllHabitatException {
		// Returns "" or the error text, and leaves lastErrorMessage unchanged. On success the
		// player, current habitat and session metadata are refreshed in that order.
		jsonObject = new JSONObject(response);
		String errorMessage = "";
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
		}
		jsonObject=null;
		System.gc();
		return errorMessage;
	}
	
	public  String processExecuteMissionActionResponse(String response) throws JSONException, LostAllHabitatException {
		// The local variable hides the field, so the field keeps whatever an earlier call left and
		// nothing is nulled here.
		JSONObject jsonObject = new JSONObject(response);
		String errorMessage = "";
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
		}
		System.gc();
		return errorMessage;
	}
	
	public  String processtradeResourcesActionResponse(String response) throws JSONException, LostAllHabitatException {
		// Same contract as processExecuteMissionActionResponse, with a local parsed object.
		JSONObject jsonObject = new JSONObject(response);
		String errorMessage = "";
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
		}
		System.gc();
		return errorMessage;
	}
	
	public  String processTransitActionResponse(String response) throws JSONException, LostAllHabitatException {
		// Refreshes the current habitat twice: after the player merge and again after the session
		// metadata has been written.
		JSONObject jsonObject = new JSONObject(response);
		String errorMessage = "";
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			GlobalHelper.updateCurrentHabitat();
		}
		
		System.gc();
		return errorMessage;
	}
	
	//vacation start message
	public  String processStartVacationModeActionResponse(String response) throws JSONException, LostAllHabitatException {
		// Same steps as processTransitActionResponse, but System.gc is not called.
		JSONObject jsonObject = new JSONObject(response);
		String errorMessage = "";
		if( !jsonObject.isNull("error"))
		{
			errorMessage = jsonObject.getString("error");
		}
		else
		{
			updatePlayer(jsonObject);
			GlobalHelper.updateCurrentHabitat();
			BKServerSession.sessionTimeout = jsonObject.getInt("sessionTimeout");
			BKServerSession.serverVersion = jsonObject.getString("serverVersion");
			BKServerSession.worldDawn = jsonObject.getString("worldDawn");
			BKServerSession.worldDusk = jsonObject.getString("worldDusk");
			BKServerSession.serverTime = new DateConverter().convertStringToDate(jsonObject.getString("time"));
			BKServerSession.serverName = jsonObject.getString("serverName");
			GlobalHelper.updateCurrentHabitat();
		}
		return errorMessage;
	}
	
	/**
	 * Both key spellings are accepted. If both are present, "Player" is merged first and "player"
	 * second. The habitat check then runs even when neither key was present. For example, a player
	 * already left with an empty habitat dictionary makes any call throw, even with no new data.
	 */
	public  void updatePlayer(JSONObject json) throws JSONException, LostAllHabitatException
	{
 		if( !json.isNull("Player"))
 		{
 			BKServerSession.player.updatePlayerData(json.getJSONObject("Player"));
 		}
 		if( !json.isNull("player"))
 		{
 			BKServerSession.player.updatePlayerData(json.getJSONObject("player"));
 		}
 		
 		// A null dictionary and an empty one are treated alike. The exception tells callers that
 		// the player holds no habitat.
 		if( BKServerSession.player.getHabitatDictionary()==null || BKServerSession.player.getHabitatDictionary().size()<=0)
 		{
 			throw new LostAllHabitatException("Player doesent have any Habitats anymore");
 		}
 		
	}
	
	/**
	 * Accepts the same two key spellings as updatePlayer but never checks habitats. When neither
	 * key is present it does nothing.
	 */
	public  void updateAllianceMember(JSONObject json) throws JSONException, LostAllHabitatException
	{
 		if( !json.isNull("Player"))
 		{
 			BKServerSession.player.updateMemberData(json.getJSONObject("Player"));
 		}
 		if( !json.isNull("player"))
 		{
 			BKServerSession.player.updateMemberData(json.getJSONObject("player"));
 		}
 		
 		
	}
	/**
	 * Returns the constant tag, the simple class name.
	 */
	public static String getLog() {
		return LOG;
	}


	/**
	 * Lets callers replace or clear the shared message, for example before a new request.
	 */
	public static void setLastErrorMessage(String lastErrorMessage) {
		JsonProcessor.lastErrorMessage = lastErrorMessage;
	}


	/**
	 * Returns null until some method has recorded an error.
	 */
	public static String getLastErrorMessage() {
		return lastErrorMessage;
	}
}
