package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BKServerForumThreadMessage {

	DateConverter	dc	= new DateConverter();

	private Integer	primaryKey;

	private Date	creationDate;
	private String	content;
	private BKServerPlayer	author;

	public BKServerForumThreadMessage() {
		init();
	}

	/**
	 * Fields whose key is absent or JSON null keep the defaults from init(), so the getters never
	 * return null.
	 */
	public BKServerForumThreadMessage(JSONObject forumThreadMessage) throws JSONException {
		init();

		if (!forumThreadMessage.isNull("id")) {
			primaryKey = forumThreadMessage.getInt("id");
		}

		if (!forumThreadMessage.isNull("author")) {
			author = new BKServerPlayer(forumThreadMessage.getJSONObject("author"));
		}
		if (!forumThreadMessage.isNull("creationDate")) {
			creationDate = dc.convertStringToDate(forumThreadMessage.getString("creationDate"));
		}
		if (!forumThreadMessage.isNull("content")) {
			content = forumThreadMessage.getString("content");
		}

	}

	private void init() {
		// 0 is the key for a message whose JSON has no id.
		primaryKey = 0;
		creationDate = InitValueHelper.DATE;
		content = "";
		author = new BKServerPlayer();
	}

	public Integer getPrimaryKey() {
		return primaryKey;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getContent() {
		return content;
	}

	public BKServerPlayer getAuthor() {
		return author;
	}

}
