package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discussion contains all the {@link BKServerDiscussionEntry discussion entries} and a list of players
 * which who can participate in the discussion.
 * 
 */
public class BKServerDiscussion implements Serializable {

	
	/**
	 * Fixed value so serialized discussions stay readable while the field layout is unchanged.
	 */
	private static final long					serialVersionUID		= 8877845380988961649L;
	private static final String					LOG						= BKServerDiscussion.class
																				.getSimpleName();
	private String								id;
	private String								title;
	private Date								lastEntryDate;

	private Date								lastReadDate;

	private List<Integer>						listenerArray;

	private List<BKServerDiscussionEntry>		discussionEntryArray;

	private BKServerDiscussionEntry				lastEntry;

	private List<BKServerPlayer>				memberArray;

	private DateConverter						dc						= new DateConverter();

	/**
	 * Starts with empty strings and lists and null dates, so the list getters never return null
	 * after this constructor.
	 */
	public BKServerDiscussion() {
		init();
	}

	/**
	 * Same defaults as the no-argument constructor, because parsing begins with init(); any key
	 * that is absent or JSON null keeps its default.
	 */
	public BKServerDiscussion(JSONObject jsonObject) throws JSONException {
		setDiscussionObjectData(jsonObject);
	}

	private void init() {
		this.id = "";
		this.title = "";
		this.lastEntryDate = null;
		this.lastReadDate = null;
		this.memberArray = new ArrayList<BKServerPlayer>();
		this.listenerArray = new ArrayList<Integer>();
		this.discussionEntryArray = new ArrayList<BKServerDiscussionEntry>();
		this.lastEntry = new BKServerDiscussionEntry();
	}

	/**
	 * Clears all state first, so reusing an object with new JSON never keeps listeners, entries or
	 * members from earlier data. A malformed field throws JSONException and leaves the object
	 * partly filled.
	 */
	public void setDiscussionObjectData(JSONObject jsonObject) throws JSONException {
		init();

		if (!jsonObject.isNull("id")) {
			id = jsonObject.getString("id");
		}
		if (!jsonObject.isNull("title")) {
			title = jsonObject.getString("title");
		}
		if (!jsonObject.isNull("lastEntryDate")) {
			lastEntryDate = dc.convertStringToDate(jsonObject.getString("lastEntryDate"));
		}
		if (!jsonObject.isNull("lastReadDate")) {
			lastReadDate = dc.convertStringToDate(jsonObject.getString("lastReadDate"));
		}

		// Without this key lastEntry stays a blank entry rather than null, so callers can read it
		// without a null check.
		if (!jsonObject.isNull("lastEntry")) {
			JSONObject jsonLastEntry = jsonObject.getJSONObject("lastEntry");
			BKServerDiscussionEntry bkNpcLastEntry = new BKServerDiscussionEntry(jsonLastEntry);
			lastEntry = bkNpcLastEntry;
		}

		// Each listener element must convert to an int, or getInt throws and parsing stops at that
		// element.
		if (!jsonObject.isNull("discussionListenerArray")) {
			JSONArray jsonArray = jsonObject.getJSONArray("discussionListenerArray");
			this.listenerArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				listenerArray.add(i, jsonArray.getInt(i));
			}
		}

		// Each element is cast to JSONObject, so a non-object element fails with
		// ClassCastException rather than JSONException.
		if (!jsonObject.isNull("discussionEntryArray")) {
			JSONArray jsonArray = jsonObject.getJSONArray("discussionEntryArray");
			this.discussionEntryArray = new ArrayList<BKServerDiscussionEntry>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Entries keep the order of the JSON array; adding at index i works only because
				// the list was just emptied.
				discussionEntryArray.add(i, new BKServerDiscussionEntry(
						(JSONObject) jsonArray.get(i)));
			}
		}

		// Members are rebuilt in array order, and the same cast rule applies to each element.
		if (!jsonObject.isNull("discussionMemberArray")) {
			JSONArray jsonArray = jsonObject.getJSONArray("discussionMemberArray");
			this.memberArray = new ArrayList<BKServerPlayer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				memberArray.add(i, new BKServerPlayer((JSONObject) jsonArray.get(i)));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getLastEntryDate() {
		return lastEntryDate;
	}

	public void setLastEntryDate(Date lastEntryDate) {
		this.lastEntryDate = lastEntryDate;
	}

	public Date getLastReadDate() {
		return lastReadDate;
	}

	public void setLastReadDate(Date lastReadDate) {
		this.lastReadDate = lastReadDate;
	}

	/**
	 * Returns the live list, so changes by the caller show up in this discussion.
	 */
	public List<Integer> getListenerArray() {
		return listenerArray;
	}

	public void setListenerArray(List<Integer> listenerArray) {
		this.listenerArray = listenerArray;
	}

	public List<BKServerDiscussionEntry> getDiscussionEntryArray() {
		return discussionEntryArray;
	}

	public void setDiscussionEntryArray(List<BKServerDiscussionEntry> discussionEntryArray) {
		this.discussionEntryArray = discussionEntryArray;
	}

	public BKServerDiscussionEntry getLastEntry() {
		return lastEntry;
	}

	public void setLastEntry(BKServerDiscussionEntry lastEntry) {
		this.lastEntry = lastEntry;
	}

	public List<BKServerPlayer> getMemberArray() {
		return memberArray;
	}

	public void setMemberArray(List<BKServerPlayer> memberArray) {
		this.memberArray = memberArray;
	}

	/**
	 * Inner, not static, so each entry belongs to a discussion and shares its date converter; it
	 * can only be built through an enclosing instance.
	 */
	public class BKServerDiscussionEntry implements Serializable {

		private static final long	serialVersionUID	= -8127943426149662824L;

		private String				id;
		private String				content;
		private Date				creationDate;
		private String				playerId;
		private String				offenseLevel;

		public BKServerDiscussionEntry() {
			initEntry();
		}

		private void initEntry() {
			this.id = "";
			this.content = "";
			// Blank entries get the shared placeholder date rather than null, so callers can
			// compare or format it without a null check.
			this.creationDate = InitValueHelper.DATE;
			this.playerId = "";
			this.offenseLevel = "";
		}

		public BKServerDiscussionEntry(JSONObject jsonObject) throws JSONException {
			setDiscussionEntryObjectData(jsonObject);
		}

		/**
		 * Resets to defaults first, so fields missing from the new JSON do not keep values from an
		 * earlier parse.
		 */
		public void setDiscussionEntryObjectData(JSONObject jsonObject) throws JSONException {

			initEntry();

			if (!jsonObject.isNull("id")) {
				id = jsonObject.getString("id");
			}

			if (!jsonObject.isNull("content")) {
				content = jsonObject.getString("content");
			}
			if (!jsonObject.isNull("creationDate")) {
				creationDate = dc.convertStringToDate(jsonObject.getString("creationDate"));

			}
			if (!jsonObject.isNull("playerId")) {
				playerId = jsonObject.getString("playerId");
			}
			if (!jsonObject.isNull("offenseLevel")) {
				offenseLevel = jsonObject.getString("offenseLevel");
			}
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Date getCreationDate() {
			return creationDate;
		}

		public void setCreationDate(Date creationDate) {
			this.creationDate = creationDate;
		}

		public String getPlayerID() {
			return playerId;
		}

		public void setPlayerID(String playerId) {
			this.playerId = playerId;
		}

		public String getOffenseLevel() {
			return offenseLevel;
		}

		public void setOffenseLevel(String offenseLevel) {
			this.offenseLevel = offenseLevel;
		}

	}

}
