/*
 * Builds the localized header and message text shown for a report. getReportHeader and
 * getReportMessage both switch on the report's category type, 1 to 6, and then on its sub-type or
 * transit type. They look up habitat names through HabitatUtils and insert them into string
 * resources with ReportTitleHelper.convertString. Categories 4 and 5 resolve a knowledge or
 * mission name instead, and the remaining methods turn a thing's primary key into a string or
 * drawable through the shared ResourcesHelper.
 */
package com.dorrefen.lordsandknights.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerThing;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

public class ReportUtils {

	/**
	 * Shared by every method here to map a resource family and a key to an Android resource ID.
	 */
	public static ResourcesHelper helper = new ResourcesHelper();

	public static String getReportHeader(BKServerReport report, Context res) {
		String result = "";
		// subCategory is the report's sub-type within its category.
		int subCategory = report.getType();
		int missionKey;

		// An unmatched category returns an empty header.
		switch (report.getCategory().getType()) {
		case 1:
			// Sub-type 1 names the attacking source habitat, 8 gives the bare destination name,
			// and any other sub-type falls through to the lost-defenders text for the destination.
			if (subCategory == 1) {
				result = ReportTitleHelper.convertString(
						res.getString(R.string.Attack_from_ps),
						new String[] { HabitatUtils.getHabitatName(report
								.getSourceHabitat(), res) });

			} else if (subCategory == 8) {

				result = HabitatUtils.getHabitatName(report
						.getDestinationHabitat(), res);

			} else {
				result = ReportTitleHelper.convertString(
						res.getString(R.string.Lost_defenders_from_ps),
						new String[] { HabitatUtils.getHabitatName(report
								.getDestinationHabitat(), res) });

			}

			break;

		case 2:
			// Sub-types 10 and 11 wrap the destination in the failed or successful conquest text;
			// other sub-types show the destination name alone.
			if (subCategory == 10) {
				result = ReportTitleHelper.convertString(res.getString(R.string.Failed_to_conquer_ps), 
						new String[]{HabitatUtils.getHabitatName(report.getDestinationHabitat(), res)});
			}
			else if (subCategory == 11) {
				result = ReportTitleHelper.convertString(res.getString(R.string.Conquered_ps), 
						new String[]{HabitatUtils.getHabitatName(report.getDestinationHabitat(), res)});
			}
			else
			{
				result = HabitatUtils.getHabitatName(report.getDestinationHabitat(), res);
			}
			break;

		case 3:
			// Prefers the source habitat when it exists and has a positive key; otherwise it uses
			// the destination.
			if (report.getSourceHabitat() != null && report.getSourceHabitat().getHabitatPK() > 0) {
				result = HabitatUtils.getHabitatName(report.getSourceHabitat(),
						res);
			} else {
				result = HabitatUtils.getHabitatName(report
						.getDestinationHabitat(), res);
			}
			break;

		case 4:
			// The cast requires every category-4 report to be a BKServerReportKnowledgeResearched;
			// any other type throws ClassCastException.
			missionKey = ((BKServerReport.BKServerReportKnowledgeResearched) report)
					.getKnowledgeID();
			// The ID is looked up in the session's knowledge dictionary, mapped to a type and then
			// to resources; if getResources returns null, reading know.name throws
			// NullPointerException.
			BKServerKnowledge.Type type = KnowledgeUtils.getType(BKServerSession.knowledgesDictionary
					.get(missionKey));
			KnowledgeUtils.KnowledgeResources know = KnowledgeUtils.getResources(type);
			result = res.getString(know.name);
			break;

		case 5:
			missionKey = ((BKServerReport.BKServerReportMissionFinished) report)
					.getMissionID();
			// The mission ID selects a string resource from the MISSION_STRING family.
			result = res.getString(helper.getResourceID(ResourcesHelper.MISSION_STRING,
					missionKey));
			break;

		case 6:

			// Only sub-types 13 and 7 set a header; any other sub-type leaves it empty.
			if (subCategory == 13)
			{
				result = HabitatUtils.getHabitatName(report.getSourceHabitat(),
						res);
			} else if (subCategory == 7)
			{
				result = HabitatUtils.getHabitatName(report
						.getDestinationHabitat(), res);
			}
			break;
			

		default:
			result = "";
			break;
		}

		return result;
	}

	public static String getReportMessage(BKServerReport report, Context res) {
		// Starts as null and stays null for an unknown category or an unmatched transit type,
		// unlike the header, which falls back to an empty string.
		String result = null;
		String objectTitle = "";
		int subCategory = report.getType();
		int missionKey;

		switch (report.getCategory().getType()) {
		case 1:
			// Sub-type 9 reports the destination as conquered, 8 reports a battle at the
			// destination, and anything else reports an attack from the source on
			// report.getHabitat().
			if (subCategory == 9) {
				result = ReportTitleHelper
						.convertString(
								res
										.getString(R.string.ps_was_conquered_Its_soldiers_left),
								new String[] { HabitatUtils.getHabitatName(
										report.getDestinationHabitat(), res) });
			}
			else if (subCategory == 8) {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.A_battle_was_fought_at_ps),
						new String[] { HabitatUtils.getHabitatName(
								report.getDestinationHabitat(), res) });
			} else {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.ps_sent_an_attack_to_ps),
						new String[] {
								HabitatUtils.getHabitatName(report
										.getSourceHabitat(), res),
								HabitatUtils.getHabitatName(report
										.getHabitat(), res) });
			}

			break;

		case 2:

			if (subCategory == 10) {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.ps_could_not_be_conquered),
						new String[] { HabitatUtils.getHabitatName(
								report.getDestinationHabitat(), res) });
			}

			else if (subCategory == 11) {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.ps_was_conquered),
						new String[] { HabitatUtils.getHabitatName(
								report.getDestinationHabitat(), res) });
			}
			else {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.A_battle_was_fought_at_ps),
						new String[] { HabitatUtils.getHabitatName(
								report.getDestinationHabitat(), res) });
			}

			break;

		case 3:
			// A category-3 report must be a BKServerReportTransitFinished; the branch is chosen by
			// comparing its transit type with BKServerTransitType values.
			int transportType = ((BKServerReport.BKServerReportTransitFinished) report)
					.getTransitType();

			if (transportType == BKServerTransitType.TRANSPORT.getType()) {
				// The array elements go to Formatter in this order, source first and then
				// destination.
				result = ReportTitleHelper
						.convertString(
								res
										.getString(R.string.A_transport_from_ps_arrived_at_ps),
								new String[] {
										HabitatUtils.getHabitatName(report
												.getSourceHabitat(), res),
										HabitatUtils.getHabitatName(report
												.getDestinationHabitat(), res) });

			} else if (transportType == BKServerTransitType.DEFENSE.getType()) {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.Defenders_from_ps_arrived_at_ps),
						new String[] {
								HabitatUtils.getHabitatName(report
										.getSourceHabitat(), res),
								HabitatUtils.getHabitatName(report
										.getDestinationHabitat(), res) });
			} else if (transportType == BKServerTransitType.ATTACKER.getType()) {
				result = ReportTitleHelper.convertString(res
						.getString(R.string.Offenders_from_ps_arrived_at_ps),
						new String[] {
								HabitatUtils.getHabitatName(report
										.getSourceHabitat(), res),
								HabitatUtils.getHabitatName(report
										.getDestinationHabitat(), res) });
			} else if (transportType == BKServerTransitType.TRANSIT_ATTACKER
					.getType()) {
				result = ReportTitleHelper
						.convertString(
								res
										.getString(R.string.Troops_attacking_ps_returned_to_ps),
								new String[] {
										HabitatUtils.getHabitatName(report
												.getSourceHabitat(), res),
										HabitatUtils.getHabitatName(report
												.getDestinationHabitat(), res) });
			} else if (transportType == BKServerTransitType.TRANSIT_TRANSPORT
					.getType()) {
				// A returning transport whose source habitat has a nonzero key names both
				// habitats; otherwise the message reports a market transit to the destination. The
				// header test for category 3 checks for a positive key rather than a nonzero one.
				if (report.getSourceHabitat() != null && report.getSourceHabitat().getHabitatPK()!=0) {
					result = ReportTitleHelper
							.convertString(
									res
											.getString(R.string.A_transport_delivering_resources_to_ps_returned_to_ps),
									new String[] {
											HabitatUtils.getHabitatName(report
													.getSourceHabitat(),
													res),
											HabitatUtils.getHabitatName(report
													.getDestinationHabitat(),
													res) });

				} else {
					result = ReportTitleHelper.convertString(res
							.getString(R.string.A_transit_from_a_Market_arrived_at_ps),
							new String[] { HabitatUtils.getHabitatName(report
									.getDestinationHabitat(), res) });

				}
			} else if (transportType == BKServerTransitType.TRANSIT_DEFENSE
					.getType()) {
				result = ReportTitleHelper
						.convertString(
								res
										.getString(R.string.Troops_defending_ps_returned_to_ps),
								new String[] {
										HabitatUtils.getHabitatName(report
												.getSourceHabitat(), res),
										HabitatUtils.getHabitatName(report
												.getDestinationHabitat(), res) });
			}

			break;

		case 4:
			missionKey = ((BKServerReport.BKServerReportKnowledgeResearched) report)
					.getKnowledgeID();
			BKServerKnowledge.Type type = KnowledgeUtils.getType(BKServerSession.knowledgesDictionary
					.get(missionKey));
			KnowledgeUtils.KnowledgeResources know = KnowledgeUtils.getResources(type);
			// The knowledge name is resolved as in getReportHeader and then placed into the
			// research-finished text.
			objectTitle = res.getString(know.name);
			result = ReportTitleHelper.convertString(res
					.getString(R.string.Research_of_ps_finished),
					new String[] { objectTitle });
			break;

		case 5:
			// As in the header, the mission ID selects a MISSION_STRING resource, which fills the
			// accomplished text.
			missionKey = ((BKServerReport.BKServerReportMissionFinished) report)
					.getMissionID();
			objectTitle = res.getString(helper.getResourceID(
					ResourcesHelper.MISSION_STRING, missionKey));
			result = ReportTitleHelper.convertString(res
					.getString(R.string.Mission_ps_accomplished),
					new String[] { objectTitle });
			break;

		case 6:
			
			// Sub-type 7 is the player's own spy returning, worded according to getSuccessful();
			// any other sub-type reports a spy from the source caught at report.getHabitat().
			if ( subCategory==7)
			{
				boolean success = report.getSuccessful();
				if(success)
				{
				result = ReportTitleHelper
						.convertString(
								res
										.getString(R.string.Your_spy_returned_with_valuable_information_from_ps),
								new String[] { HabitatUtils
										.getHabitatName(report.getDestinationHabitat(), res) });
				}
				else
				{
						result=ReportTitleHelper
								.convertString(
										res
												.getString(R.string.Your_spy_was_captured_at_ps),
										new String[] { HabitatUtils.getHabitatName(
												report.getDestinationHabitat(),
												res) });
				}

			}
			else
			{
				result = ReportTitleHelper
						.convertString(
								res
										.getString(R.string.A_spy_from_ps_was_captured_at_ps),
								new String[] {
										HabitatUtils.getHabitatName(report
												.getSourceHabitat(), res),
										HabitatUtils.getHabitatName(report
												.getHabitat(), res) });
			}

			break;

		default:
			break;
		}

		return result;

	}

	/**
	 * type selects the resource family and the thing's primary key selects the entry; Resources
	 * throws NotFoundException if the resulting ID does not exist.
	 */
	public static String getResourceString(BKServerThing bkThing, Context res,
			int type) {
		int textResID;
		textResID = helper.getResourceID(type, bkThing.getPrimaryKey());
		return res.getString(textResID);
	}

	public static Drawable getResourceIcon(BKServerThing bkThing, Context res,
			int type) {
		int textResID = helper.getResourceID(type, bkThing.getPrimaryKey());
		// Uses the same lookup as getResourceString, but the ID is loaded as a drawable.
		return res.getResources().getDrawable(textResID);
	}

	/**
	 * Returns the same static instance that the helper field holds.
	 */
	public static ResourcesHelper getHelper() {
		return helper;
	}

}
