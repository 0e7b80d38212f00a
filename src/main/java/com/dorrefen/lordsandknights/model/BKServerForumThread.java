package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum consists of {@link BKServerForumThread} which have the following properties:
 * 
 * - title / topic
 * 
 * - the date of the last message
 * 
 * - the thread fields open or close
 * 
 * - the original initiative/author
 * 
 * - the thread has {@link BKServerForumThreadMessage} who have a date, an content and the
 * initiative. If the date of the last message changes on update, the thread is marked as unread.
 * 
 */
public class BKServerForumThread implements Serializable {

	/**
	 * Package-private, so classes in this package can reach the converter directly.
	 */
	DateConverter						dc	= new DateConverter();

	private int							primaryKey;
	private boolean						closed;
	private Date						lastMessageDate;
	private String						topic;
	private BKServerPlayer				owner;
	private List<BKServerForumThreadMessage>	forumThreadMessageArray;
	private boolean						unread;

	public BKServerForumThread() {
		init();
	}

	/**
	 * A new thread starts as read; BKServerForum marks it unread when it is added by an update.
	 */
	public BKServerForumThread(JSONObject jsonForumThread) throws JSONException {
		init();

		if (!jsonForumThread.isNull("id")) {
			primaryKey = jsonForumThread.getInt("id");
		}

		if (!jsonForumThread.isNull("closed")) {
			closed = jsonForumThread.getBoolean("closed");
		}

		if (!jsonForumThread.isNull("owner")) {
			owner = new BKServerPlayer(jsonForumThread.getJSONObject("owner"));
		}
		if (!jsonForumThread.isNull("lastMessageDate")) {
			lastMessageDate = dc.convertStringToDate(jsonForumThread.getString("lastMessageDate"));
		}
		if (!jsonForumThread.isNull("topic")) {
			topic = jsonForumThread.getString("topic");
		}
		unread = false;

	}

	private void init() {
		lastMessageDate = InitValueHelper.DATE;
		topic = "";
		owner = new BKServerPlayer();
		forumThreadMessageArray = new ArrayList<BKServerForumThreadMessage>();
	}

	/**
	 * Unlike the constructor this does not reset fields first, so keys that are absent keep their
	 * current values.
	 */
	public void update(JSONObject jsonForumThread) throws JSONException {
		if (!jsonForumThread.isNull("id")) {
			primaryKey = jsonForumThread.getInt("id");
		}

		if (!jsonForumThread.isNull("closed")) {
			closed = jsonForumThread.getBoolean("closed");
		}

		if (!jsonForumThread.isNull("owner")) {
			owner = new BKServerPlayer(jsonForumThread.getJSONObject("owner"));
		}
		if (!jsonForumThread.isNull("lastMessageDate")) {
			Date temp = dc.convertStringToDate(jsonForumThread.getString("lastMessageDate"));
			// Any change of the last message date, earlier or later, marks the thread unread; this
			// method never clears the flag.
			if (!lastMessageDate.equals(temp))
				this.unread = true;
			lastMessageDate = temp;
		}
		if (!jsonForumThread.isNull("topic")) {
			topic = jsonForumThread.getString("topic");
		}

	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public boolean isClosed() {
		return closed;
	}

	public Date getLastMessageDate() {
		return lastMessageDate;
	}

	public String getTopic() {
		return topic;
	}

	public BKServerPlayer getOwner() {
		return owner;
	}

	public List<BKServerForumThreadMessage> getForumThreadMessageArray() {
		return forumThreadMessageArray;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	/**
	 * Same value as getPrimaryKey().
	 */
	public int getPk() {
		return primaryKey;
	}

}
