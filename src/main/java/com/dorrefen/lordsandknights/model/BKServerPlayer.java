package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player state parsed from server JSON; setPlayerObjectData can be called again with partial JSON,
 * and only keys present and non-null overwrite fields.
 */
public class BKServerPlayer implements Serializable{
	private static final long serialVersionUID = 8956619814136816271L;
	private DateConverter dc = new DateConverter();
	private String loginId;
	private String nick;
	private int points;
	private String rank;
	public int id;
	private int gold;
	private Date touchDate;
	private Map<Integer,BKServerHabitat> 	habitatDictionary;
	private BKServerAlliance alliance;
	private int alliancePermission;
	private List<BKServerAlliance> allianceInvitationArray;
	private int allianceInvitationIndex;
	private int unreadReportCount;
	private Date lastReadForumDate;
	private boolean isOnVacation;
	private int remainingVacationHours;
	private Date vacationStartDate;
	

	//reports
	private Map<Integer,TreeMap<String,List<BKServerReport>>> reportList;
	private List<BKServerDiscussion> discussionList; 
	


	//new messages
	private int unreadDiscussionCount;
	private boolean newMessagesFound;
	
	public BKServerPlayer(){
		init();
	}
	
    public BKServerPlayer(JSONObject player) throws JSONException{
    	init();
    	setPlayerObjectData(player);
    	
    	// Set after parsing, so a parsed player always starts with an empty discussion list.
    	discussionList = new ArrayList<BKServerDiscussion>();
    }
	
	
	private void init(){
		loginId = "";
		nick = "";
		rank = "";
		habitatDictionary = new Hashtable<Integer,BKServerHabitat>();
		alliance = null;
		allianceInvitationArray = new ArrayList<BKServerAlliance>();
		lastReadForumDate = InitValueHelper.DATE;
		reportList = new Hashtable<Integer,TreeMap<String,List<BKServerReport>>>();
		newMessagesFound = false;
	}
	
	

	public void setPlayerObjectData(JSONObject player) throws JSONException{
		
		JSONObject jsonPlayer = player;
		
		 
        if(!jsonPlayer.isNull("nick")){
        	nick = jsonPlayer.getString("nick");
        }
        if(!jsonPlayer.isNull("points")){
        	points = jsonPlayer.getInt("points");
        }
        if(!jsonPlayer.isNull("rank")){
        	rank = jsonPlayer.getString("rank");
        }
        if(!jsonPlayer.isNull("alliancePermission")){
        	alliancePermission = jsonPlayer.getInt("alliancePermission");
        }
        if(!jsonPlayer.isNull("isOnVacation")){
        	isOnVacation = jsonPlayer.getBoolean("isOnVacation");
        }
        
        
        
        if(!jsonPlayer.isNull("touchDate")){
        	DateConverter dc = new DateConverter();
        	touchDate = dc.convertStringToDate(jsonPlayer.getString("touchDate"));
        }
       
        
        if(!jsonPlayer.isNull("vacationStartDate")){
        	vacationStartDate = dc.convertStringToDate(jsonPlayer.getString("vacationStartDate"));        	
        }
        
        if(!jsonPlayer.isNull("id")){
        	id = jsonPlayer.getInt("id");
        }
        
        if(!jsonPlayer.isNull("gold")){
        	gold = jsonPlayer.getInt("gold");
        }

        if(!jsonPlayer.isNull("lastReadForumDate")){
        	lastReadForumDate = dc.convertStringToDate(jsonPlayer.getString("lastReadForumDate"));
        }
        
        if(!jsonPlayer.isNull("loginId")){
        	loginId = jsonPlayer.getString("loginId");
        }
       
        
        if(!jsonPlayer.isNull("unreadReportCount")){
        	unreadReportCount = jsonPlayer.getInt("unreadReportCount");
        }
        
        
        if(!jsonPlayer.isNull("unreadDiscussionCount")){
        	int count = jsonPlayer.getInt("unreadDiscussionCount");
        	// New messages are flagged only when the unread count has grown
        	if (count > unreadDiscussionCount) {
        		newMessagesFound = true;
        	}
        	else {
        		newMessagesFound = false;
        	}
        	unreadDiscussionCount = count;
        }
        
       
        
        if(!jsonPlayer.isNull("remainingVacationHours")){
        	remainingVacationHours = jsonPlayer.getInt("remainingVacationHours");
        }
        
        
        
        if(!jsonPlayer.isNull("allianceInvitationArray")){
        	JSONArray jsonArray = jsonPlayer.getJSONArray("allianceInvitationArray");
        	allianceInvitationArray = new ArrayList<BKServerAlliance>();
        	
        	// allianceInvitationIndex ends equal to the number of invitations parsed.
        	for(allianceInvitationIndex=0;allianceInvitationIndex<jsonArray.length();allianceInvitationIndex++){
        		allianceInvitationArray.add(allianceInvitationIndex, new BKServerAlliance((JSONObject)jsonArray.get(allianceInvitationIndex)));
        	}
        }
 
        if(!jsonPlayer.isNull("habitatDictionary")){
			
			JSONObject dictionary = jsonPlayer.getJSONObject("habitatDictionary");
			JsonParseUtils jpu = new JsonParseUtils();
			habitatDictionary = jpu.makeHabitatHashtable(dictionary);
		}
        
		
		if (!jsonPlayer.isNull("alliance")){
			// The first alliance received is built once and counts unread threads; later updates
			// change it in place so references held elsewhere stay valid.
			if (alliance == null) {
				BKServerAlliance newAlliance = new BKServerAlliance(jsonPlayer.getJSONObject("alliance"));
				this.alliance = newAlliance;
				getUnreadForumThreadsCount();
				
			} else {
		        alliance.setAllianceData(jsonPlayer.getJSONObject("alliance"));   
			}
			
		} else if (alliance == null) {
			alliance = new BKServerAlliance();
		}
    
	}
	
	public void updatePlayerData(JSONObject player) throws JSONException{
		setPlayerObjectData(player);
	}
	
	
	/**
	 * Replaces every alliance member whose id matches the parsed player; if none matches, nothing
	 * changes.
	 */
	public void updateMemberData(JSONObject player) throws JSONException {
		BKServerPlayer member = new BKServerPlayer(player);
		int id = member.id;
		if (this.alliance != null) {
			List<BKServerPlayer> members = alliance.getPlayerArray();
			for (int i=0;i<members.size();i++) {
				if (members.get(i).getId() == id) {
					members.set(i, member);
				}
			}
			
		} 
	}
	
	
	//Getter and Setter
	
	
	
	public int getId() {
		return id;
	}





	public String getNick() {
		return nick;
	}





	public int getPoints() {
		return points;
	}





	public String getRank() {
		return rank;
	}


	public int getGold() {
		return gold;
	}


	public Date getTouchDate() {
		return touchDate;
	}


	public Map<Integer, BKServerHabitat> getHabitatDictionary() {
		return habitatDictionary;
	}


	public BKServerAlliance getAlliance() {
		return alliance;
	}


	public int getAlliancePermission() {
		return alliancePermission;
	}


	public List<BKServerAlliance> getAllianceInvitationArray() {
		return allianceInvitationArray;
	}


	public int getUnreadReportCount() {
		return unreadReportCount;
	}


	public Date getLastReadForumDate() {
		return lastReadForumDate;
	}


	

	public void setLastReadForumDate(Date lastReadForumDate) {
		this.lastReadForumDate = lastReadForumDate;
	}


	


	public boolean isOnVacation() {
		return isOnVacation;
	}


	public int getRemainingVacationHours() {
		return remainingVacationHours;
	}


	public void setAlliance(BKServerAlliance alliance) {
		this.alliance = alliance;
	}


	public Map<Integer, TreeMap<String, List<BKServerReport>>> getReportList() {
		return reportList;
	}


	public void setReportList(
			Map<Integer, TreeMap<String, List<BKServerReport>>> reportList) {
		this.reportList = reportList;
	}


	public List<BKServerDiscussion> getDiscussionList() {
		return discussionList;
	}


	public void setDiscussionList(List<BKServerDiscussion> discussionList) {
		this.discussionList = discussionList;
	}
	
 
	/** This method compares the last read forum date of the local player to the last message 
	 * date of the threads of the local alliance, marks newer threads as unread and returns
	 * the number of unread forum threads as a result*/
	public int getUnreadForumThreadsCount(){
		List<BKServerForumThread> forumThreads;
		BKServerForumThread thread;
		
		int unreadThreads = 0;
		
		if (this.alliance != null && this.alliance.getServerForum() != null) {
			forumThreads = this.alliance.getServerForum().getForumThreadArray();
		
			for(int i=0;i<forumThreads.size();i++){
				thread = forumThreads.get(i);
				// Threads not newer are left with their current flag; this never sets a thread
				// back to read.
				if(this.lastReadForumDate.before(thread.getLastMessageDate())){
					unreadThreads++;
					thread.setUnread(true);
				}
			}
		}
		
		return unreadThreads;
	}
	
	
	public Date getNewbieEndDate(Date startDate){
		
		long createMillis = startDate.getTime(); //creating time in milliseconds
		// The product is computed in int before widening, assuming getNewbieProtectionDays returns
		// int; 25 days or more exceeds the int range, since 25 days is 2,160,000,000 ms, above
		// 2,147,483,647.
		long newbieProtectionMillis = BKServerSession.defaultValues.getNewbieProtectionDays() * 24 * 60 * 60 * 1000; //newbie protection in milliseconds
		long result = createMillis + newbieProtectionMillis;
		Date endDate =  new Date(result);
		return endDate;
		
	}
	
	public boolean isNewbie(Date startDate){
		Date endDate = getNewbieEndDate(startDate);
		long nowMillis = new Date().getTime();
		
		return nowMillis < endDate.getTime(); 
	}
	
	public void updateAllHabitatResources() {
		for (BKServerHabitat modi : habitatDictionary.values()) {
			modi.updateResources();
		}
	}
	
	
	public boolean hasUnreadMessages() {
		return newMessagesFound;
	}
	
	public boolean hasNewMassagesOrReports() {
		return ((unreadDiscussionCount > 0) || unreadReportCount > 0);
	}
	
	/**
	 * Despite its name this lowers the unread count by one and clears the new-messages flag.
	 */
	public void incrementUnreadMessageCount() {
		newMessagesFound = false;
		this.unreadDiscussionCount--;
	}


	public Date getVacationStartDate() {
		return vacationStartDate;
	}


	/**
	 * Only id takes part, matching equals, so two parses of the same player are equal and hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof BKServerPlayer))
			return false;
		BKServerPlayer other = (BKServerPlayer) obj;
		if (id != other.id)
			return false;
		return true;
	}
	
}
