package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.helper.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a list of {@link BKServerForumThread threads}.
 * 
 */
public class BKServerForum implements Serializable {

	private static final long				serialVersionUID	= -3660074653829054600L;
	private List<BKServerForumThread>	forumThreadArray;

	public BKServerForum() {
		init();
	}

	private void init() {
		forumThreadArray = new ArrayList<BKServerForumThread>();
	}

	/**
	 * A null array gives an empty forum; a non-object element throws ClassCastException.
	 */
	public BKServerForum(JSONArray forumThreads) throws JSONException {

		this.forumThreadArray = new ArrayList<BKServerForumThread>();

		if (forumThreads != null)
			for (int index = 0; index < forumThreads.length(); index++) {

				BKServerForumThread serverForumThread = new BKServerForumThread(
						(JSONObject) forumThreads.get(index));

				this.forumThreadArray.add(index, serverForumThread);

			}
	}

	/**
	 * Updates this server forum.
	 * 
	 * All new threads are added.
	 * 
	 * The changed threads will be updated.
	 * 
	 * @throws JSONException
	 */
	public void updateServerForum(JSONArray forumThreads) throws JSONException {

		// Threads are matched by primary key; known ones are updated in place and unknown ones are
		// appended at the end. Threads missing from the input are kept.
		for (int index = 0; index < forumThreads.length(); index++) {

			BKServerForumThread s = new BKServerForumThread((JSONObject) forumThreads.get(index));

			BKServerForumThread old = CollectionUtils.findByPk(forumThreadArray, s.getPrimaryKey());
			if (old != null) {
				old.update((JSONObject) forumThreads.get(index));
				// The set only writes back the same object already stored there, so the list order
				// never changes.
				int i = forumThreadArray.indexOf(old);
				forumThreadArray.set(i, old);
			}
			else {
				// new threads are marked as unread
				s.setUnread(true);
				forumThreadArray.add(s);
			}
		}

	}

	public List<BKServerForumThread> getForumThreadArray() {
		return forumThreadArray;
	}

	/**
	 * Returns -1 only if the list is null, which the constructors shown never leave it as.
	 */
	public int getThreadCount() {

		return this.forumThreadArray == null ? -1 : this.forumThreadArray.size();

	}

	/**
	 * Counts threads flagged unread, not individual messages.
	 */
	public int getUnreadMessagesCount() {
		int newMessageCount = 0;
		if (this.forumThreadArray != null && this.forumThreadArray.size() > 0) {
			for (int i = 0; i < this.forumThreadArray.size(); i++) {
				if (this.forumThreadArray.get(i).isUnread())
					newMessageCount++;
			}
		}
		return newMessageCount;
	}

}
