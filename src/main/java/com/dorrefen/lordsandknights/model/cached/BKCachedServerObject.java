package com.dorrefen.lordsandknights.model.cached;

import java.io.Serializable;

/**
 * Base of the definitions the server sends once per session (buildings, knowledge, missions,
 * units, modifiers, resources): each has a primary key and an identifier.
 */
public class BKCachedServerObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public int primaryKey;
	protected String identifier;

	/**
	 * An amount of a cached object; the subclasses add nothing yet.
	 */
	public class BKCachedServerObjectAmount {
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public String getIdentifier() {
		return identifier;
	}
}
