/*
 * Collects public string constants that name the client's screens: the main tabs, detail screens,
 * building detail screens, the shop and the map action screens. They are static final String
 * literals, so they are compile-time constants and Java copies their values into every class that
 * reads them; after changing a value, those classes must be recompiled as well. Several values do
 * not match the wording of their constant names, for example BK_RECRUIT_UNIT_VIEW holds
 * "BKUnitItem" and BK_CREATE_THREAD_VIEW holds "BKSendForumThread". Refer to the constants rather
 * than retyping the strings.
 */
package com.dorrefen.lordsandknights.helper;

public class ActivityList {
	// main layout classes
	public static final String BK_GAMEUI_VIEW = "BKGameUiView";
	
	/**
	 * Top-level tab screens; each value is a plain name string, so any code that compares names
	 * must match these strings exactly, including case.
	 */
	public static final String BK_MAP_VIEW = "BKMapView";
	public static final String BK_ALLIANCE_VIEW = "BKAlicanceView";
	public static final String BK_CASTLE_VIEW = "BKCastleView";				// meine Castles
	public static final String BK_MESSAGE_VIEW = "BKMessageView";				// Nachrichten
	public static final String BK_REPORT_VIEW = "BKReportView";				// Berichte
	public static final String BK_HELP_VIEW = "BKHelpView";					// Help
	
	public static final String BK_UNIT_VIEW = "BKUnitView";
	public static final String BK_UNIT_DETAIL_VIEW = "BKUnitView";
	
	// detail classes
	public static final String BK_PLAYER_VIEW = "BKPlayerView";				// Player View                              
	/**
	 * Detail screens opened from the tabs above; values mostly end in View, but a few drop that
	 * suffix, so the name alone does not show the value.
	 */
	public static final String BK_HABITAT_VIEW = "BKHabitatView";				// Habitat view
	public static final String BK_CASTLEBUILDINGS_VIEW = "BKCastleBuilingsView";
	public static final String BK_CHANGEALLIANCEDESCRIPTION_VIEW = "BKChangeAllianceDescription";// Change alliance description
	public static final String BK_REPORTDETAIL_VIEW = "BKReportDetailView"; 
	public static final String BK_FORUM_THREAD_DETAIL_VIEW = "BKForumThreadDetailView";
	public static final String BK_CREATE_THREAD_VIEW = "BKSendForumThread";
	public static final String BK_MESSAGE_DETAIL_VIEW = "BKMessageDetailView"; 
	public static final String BK_SEND_MESSAGE_VIEW = "BKSendMessageView";
	
	/**
	 * Alliance and player sub-screens; several values, such as BKAllianceForum and
	 * BKAllianceMembers, have no View suffix although their constants do.
	 */
	public static final String BK_PLAYER_PERMISSIONS_VIEW = "BKPlayerPermissionsView";		// Player Permissions View
	public static final String BK_ALLIANCE_FORUM = "BKAllianceForum"; 
	public static final String BK_ALLIANCE_REPORTS_VIEW = "BKAllianceReportsView";		// List of alliance reports
	public static final String BK_ALLIANCE_REPORTDETAIL_VIEW = "BKAllianceReportDetail";		// Detail View of an alliance report
	public static final String BK_MASSMAIL_VIEW = "BKAllianceMassmail";			// Send Massmail View
	public static final String BK_PLAYER_PROFILE_VIEW = "BKPlayerProfileView";
	public static final String BK_ALLIANCERANGEPOSITION_VIEW = "BKAllianceRangePosition";
	public static final String BK_RANGEPOSITION_VIEW = "BKRangePositionView";
	public static final String BK_ALLIANCEPROFILE_VIEW = "BKAllianceProfile";
	public static final String BK_ALLIANCEMEMBERS_VIEW = "BKAllianceMembers";
	public static final String BK_ALLIANCEINVITATIONS_VIEW = "BKAllianceMemberInvitations";
	public static final String BK_ALLIANCEDIPLOMACY_VIEW = "BKAllianceDiplomacy";
	public static final String BK_ALLIANCEDIPLOMACYCHANGE_VIEW = "BKAllianceDiplomacyChange";
	
	/**
	 * Among the view constants, this one holds an Activity-style name.
	 */
	public static final String BK_UNIT_ITEM_VIEW = "BKCastleUnitsDetailsActivity";
	
	
	///////////////////////////////////
	/////##building detail st##///////
	/////////////////////////////////
	
	public static final String BK_BUILDING_DETAIL_FARM_ACTIVITY = "BKBuildingDetailFarmActivity";
	/**
	 * Building detail screens, one constant per building type, with the recruit and generic
	 * building screens declared among them.
	 */
	public static final String BK_BUILDING_DETAIL_ARSENAL_ACTIVITY = "BKBuildingDetailArsenalActivity";
	/**
	 * Its value follows neither the BKBuildingDetail...Activity pattern of its neighbours nor the
	 * wording of its constant name.
	 */
	public static final String BK_RECRUIT_UNIT_VIEW = "BKUnitItem";
	
	public static final String BK_BUILDING_DETAIL_TAVERN_ACTIVITY = "BKBuildingDetailTavernActivity";
	public static final String BK_BUILDING_ACTIVITY= "BKBuildingActivity";
	public static final String BK_BUILDING_DETAIL_KEEP_ACTIVITY = "BKBuildingDetailKeepActivity";
	public static final String BK_BUILDING_DETAIL_LIBRARY_ACTIVITY = "BKBuildingDetailLibraryActivity";
	public static final String BK_BUILDING_DETAIL_LUMBERJACK_ACTIVITY = "BKBuildingDetailLumberjackActivity";
	public static final String BK_BUILDING_DETAIL_MARKET_ACTIVITY = "BKBuildingDetailMarketActivity";
	public static final String BK_BUILDING_DETAIL_OREMINE_ACTIVITY = "BKBuildingDetailOreMineActivity";
	public static final String BK_BUILDING_DETAIL_ORESTORE_ACTIVITY = "BKBuildingDetailOreStoreActivity";
	public static final String BK_BUILDING_DETAIL_STONESTORE_ACTIVITY = "BKBuildingDetailStoneStoreActivity";
	public static final String BK_BUILDING_DETAIL_QUARRY_ACTIVITY = "BKBuildingDetailQuarryActivity";
	public static final String BK_BUILDING_DETAIL_WALL_ACTIVITY = "BKBuildingDetailWallActivity";
	public static final String BK_BUILDING_DETAIL_WOODSTORE_ACTIVITY = "BKBuildingDetailWoodStoreActivity";
	
	///////////////////////////////////
	/////##building detail end##///////
	/////////////////////////////////	
	
	
	public static final String SHOP_ACTIVITY ="ShopActivity";
	
	/**
	 * Screens for acting on the map and on a castle chosen there.
	 */
	public static final String BK_MAP_ACTION_ACTIVITY = "BKMapActionActivity";
	
	public static final String BK_MAP_CASTLE_ACTION_VIEW = "BKMapCastleActionView";

	public static final String BK_MAP_CASTLE_VIEW = "BKMapCastleView";
	
	
}
