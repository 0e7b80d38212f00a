/*
 * Alliance permissions, each a distinct power of two, so several can be ORed into one mask and
 * tested with AND; for example, invite (1) | mass mail (8) = 9.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum AlliancePermissionType {
	ALLIANCE_PERMISSION_INVITE_PLAYER(1),
	ALLIANCE_PERMISSION_DISMISS_PLAYER(2),
	ALLIANCE_PERMISSION_MODERATE_FORUM(4),
	ALLIANCE_PERMISSION_MASS_MAIL(8),
	ALLIANCE_PERMISSION_DIPLOMATIC_RELATIONS(16),
	ALLIANCE_PERMISSION_PLAYER_PERMISSIONS(32),
	ALLIANCE_PERMISSION_DISBAND_ALLIANCE(64);
	
	private int type;
	
	private AlliancePermissionType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
