/*
 * Alliance report model built from a server JSON object. init first fills every field with a
 * default: empty alliance and player objects, InitValueHelper.DATE and an empty variables map. The
 * JSON constructor then overwrites only the keys that are present and not null. The nested
 * subclasses share that parsing. Two of them also replace variables with values parsed from a
 * "variables" object, and the rest add nothing beyond the base constructor. The subclasses are
 * non-static inner classes, so creating one needs an enclosing BKServerAllianceReport instance.
 */
package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKServerAllianceReport implements Serializable {

    private static final long serialVersionUID = 8756619814136816271L;

    /**
     * Report-specific values by name. Only the diplomacy and permission subclasses fill it;
     * otherwise it stays empty.
     */
    protected Map<String, Object> variables;

    /**
     * One converter shared by all instances; being static, it is not part of serialized state.
     */
    private static DateConverter dc = new DateConverter();

    private int id;

    private int type;

    private Date date;

    private BKServerPlayer sendingPlayer;

    private BKServerPlayer receivingPlayer;

    private BKServerAlliance alliance;

    public BKServerAllianceReport() {
        this.init();
    }

    private void init() {
        this.alliance = new BKServerAlliance();
        this.receivingPlayer = new BKServerPlayer();
        this.sendingPlayer = new BKServerPlayer();
        this.date = InitValueHelper.DATE;
        this.variables = new Hashtable<String, Object>();
    }

    /**
     * constructor of class BKServerAllianceReport
     * 
     * @param allianceReport JSON representation of the alliance report
     */
    public BKServerAllianceReport(JSONObject allianceReport) throws JSONException {
        // Defaults are set before parsing, so a missing key leaves a usable object instead of
        // null.
        this.init();
        if (!allianceReport.isNull("id")) {
            this.id = allianceReport.getInt("id");
        }

        if (!allianceReport.isNull("type")) {
            this.type = allianceReport.getInt("type");
        }

        if (!allianceReport.isNull("date")) {
        	// The date string is parsed by DateConverter; absent a date, the InitValueHelper.DATE
        	// default remains.
        	this.date = dc.convertStringToDate(allianceReport.getString("date"));
        }

        if (!allianceReport.isNull("sendingPlayer")) {
            this.sendingPlayer = new BKServerPlayer((JSONObject) allianceReport
                    .get("sendingPlayer"));
        }

        if (!allianceReport.isNull("receivingPlayer")) {
            this.receivingPlayer = new BKServerPlayer((JSONObject) allianceReport
                    .get("receivingPlayer"));
        }
        if (!allianceReport.isNull("alliance")) {
            // The nested alliance is parsed with the full BKServerAlliance JSON constructor,
            // including its own player and diplomacy lists.
            this.alliance = new BKServerAlliance((JSONObject) allianceReport.get("alliance"));
        }

    }

    /**
     * getter method getId of class BKServerAllianceReport
     * 
     * @return int
     */
    public int getId() {
        return this.id;
    }

    /**
     * Sets the id.
     * 
     * @param id The id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    public BKServerAlliance getAlliance() {
        return this.alliance;
    }

    public void setAlliance(BKServerAlliance serverAlliance) {
        this.alliance = serverAlliance;
    }

    public class BKServerAllianceReportChangeDiplomacy extends BKServerAllianceReport {

        private static final long serialVersionUID = -7515051961235834003L;

        public BKServerAllianceReportChangeDiplomacy(JSONObject report) throws JSONException {
            super(report);


            // This runs after the base constructor has set variables to an empty map, so a report
            // without "variables" keeps that empty map.
            if (!report.isNull("variables")) {
                JSONObject variablesDictionary = report.getJSONObject("variables");
                this.variables = makeVariablesHashtable(variablesDictionary);
            }
        }

        public Map<String, Object> makeVariablesHashtable(JSONObject dictionary) throws JSONException {
            Map<String, Object> habTable = new Hashtable<String, Object>();

            JSONArray names = dictionary.names();
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                // Only the "alliance" key holds a nested object and becomes a BKServerAlliance;
                // every other key must hold a number, or getInt throws JSONException and
                // construction fails.
                if (name.equals("alliance")) {
                    JSONObject jsonValue = (JSONObject) dictionary.get(name);
                    BKServerAlliance otherAlliance = new BKServerAlliance(jsonValue);
                    habTable.put(name, otherAlliance);
                } else {
                    // Example: {"alliance": {...}, "state": 2} yields an entry "alliance" holding
                    // a BKServerAlliance and an entry "state" holding 2.
                    Integer jsonValue = new Integer(dictionary.getInt(name));
                    habTable.put(name, jsonValue);
                }
            }
            return habTable;
        }

    }

    public class BKServerAllianceReportSetPermission extends BKServerAllianceReport {
        private static final long serialVersionUID = 7955519912827844364L;

        public BKServerAllianceReportSetPermission(JSONObject report) throws JSONException {
            super(report);

            // As in the diplomacy report, variables are replaced only when the key is present.
            if (!report.isNull("variables")) {
                JSONObject variablesDictionary = report.getJSONObject("variables");
                this.variables = makeVariablesHashtable(variablesDictionary);
            }
        }

        public Map<String, Object> makeVariablesHashtable(JSONObject dictionary) throws JSONException {
            Map<String, Object> habTable = new Hashtable<String, Object>();

            JSONArray names = dictionary.names();
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                // Every value must be numeric; any other value makes getInt throw JSONException.
                Integer jsonValue = new Integer(dictionary.getInt(name));
                habTable.put(name, jsonValue);
            }
            return habTable;
        }
    }

    public class BKServerAllianceReportInvitation extends BKServerAllianceReport {
        private static final long serialVersionUID = -5015151752948718808L;

        /**
         * Adds no parsing beyond the base fields; the type distinguishes the report kind.
         */
        public BKServerAllianceReportInvitation(JSONObject report) throws JSONException {
            super(report);
        }
    }

    public class BKServerAllianceReportAcceptInvitation extends BKServerAllianceReport {

        private static final long serialVersionUID = -5690818273235083406L;

        public BKServerAllianceReportAcceptInvitation(JSONObject report) throws JSONException {
            super(report);
        }
    }

    public class BKServerAllianceReportDismiss extends BKServerAllianceReport {

        private static final long serialVersionUID = 1633669631775584434L;

        public BKServerAllianceReportDismiss(JSONObject report) throws JSONException {
            super(report);
        }
    }

    public class BKServerAllianceReportDeclineInvitation extends BKServerAllianceReport {

        private static final long serialVersionUID = -6306453219524123027L;

        public BKServerAllianceReportDeclineInvitation(JSONObject report) throws JSONException {
            super(report);
        }
    }

    public class BKServerAllianceReportMemberLeave extends BKServerAllianceReport {

        private static final long serialVersionUID = 1282566734738812619L;

        public BKServerAllianceReportMemberLeave(JSONObject report) throws JSONException {
            super(report);
        }
    }

    /**
     * get receiving player.
     * 
     * @return the receiving player
     */
    public BKServerPlayer getReceivingPlayer() {
        return this.receivingPlayer;
    }

    public void setReceivingPlayer(BKServerPlayer receivingPlayer) {
        this.receivingPlayer = receivingPlayer;
    }

    /**
     * get sending player.
     * 
     * @return the sending player
     */
    public BKServerPlayer getSendingPlayer() {
        return this.sendingPlayer;
    }

    public void setSendingPlayer(BKServerPlayer sendingPlayer) {
        this.sendingPlayer = sendingPlayer;
    }

    /**
     * get the Type.
     * 
     * @return int Type
     */
    public int getType() {
        return this.type;
    }

    /**
     * set the Type.
     * 
     * @param type int
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gets the date.
     * 
     * @return Returns a Date
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * Sets the date.
     * 
     * @param date The date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

}
