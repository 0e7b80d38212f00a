package com.dorrefen.lordsandknights.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable alliance model filled from server JSON. Missing keys keep their defaults: points
 * and rank -1, pointsAverage -10, relationship -100, and empty lists and forum.
 */
public class BKServerAlliance implements Serializable {

    private static final long serialVersionUID = -1178244292210006118L;

    // alliance data
    private int index;

    private String name;

    private String descriptionText;

    private List<BKServerPlayer> playerArray;

    private List<BKServerPlayer> invitedPlayerArray;

    private List<BKServerAlliance> diplomacyToArray;

    private int points = -1;

    private int rank = -1;

    private int pointsAverage = -10;

    private int id;

    private BKServerForum serverForum;

    private int relationship;

    private Hashtable<Integer, BKServerAlliance> diplomaticRelationshipDictionary;

    public BKServerAlliance() {
        init();
    }

    /**
     * Private method to initialize the class
     */
    private void init() {
        this.name = "";
        this.descriptionText = "";
        this.playerArray = new ArrayList<BKServerPlayer>();
        this.invitedPlayerArray = new ArrayList<BKServerPlayer>();
        this.diplomacyToArray = new ArrayList<BKServerAlliance>();
        this.diplomaticRelationshipDictionary = new Hashtable<Integer, BKServerAlliance>();
        this.serverForum = new BKServerForum();
    }

    /**
     * Constructor which accepts a JSONObject representing the Alliance
     */
    public BKServerAlliance(JSONObject alliance) throws JSONException {
        init();
        // init runs first so every collection is non-null even when the JSON leaves keys out.
        setAllianceData(alliance);
    }

    /**
     * Only keys present and non-null overwrite fields, so it can be called again with partial
     * data. The exception is relationship, which resets to -100 whenever that key is missing.
     */
    public void setAllianceData(JSONObject alliance) throws JSONException {
        if (!alliance.isNull("id")) {
            this.id = alliance.getInt("id");
        }

        if (!alliance.isNull("pointsAverage")) {
            this.pointsAverage = alliance.getInt("pointsAverage");
        }

        if (!alliance.isNull("points")) {
            this.points = alliance.getInt("points");
        }

        if (!alliance.isNull("rank")) {
            this.rank = alliance.getInt("rank");
        }

        if (!alliance.isNull("name")) {
            this.name = alliance.getString("name");
        }

        if (!alliance.isNull("descriptionText")) {
            this.descriptionText = alliance.getString("descriptionText");
        } else {
            this.descriptionText = new String("");
        }

        JSONArray jsonArray;

        // When present, the list and the dictionary are rebuilt together. The dictionary is keyed
        // by each allied alliance's id, and a later entry with the same id replaces an earlier one
        // in the dictionary but not in the list.
        if (!alliance.isNull("diplomacyToArray")) {
            jsonArray = alliance.getJSONArray("diplomacyToArray");
            this.diplomacyToArray = new ArrayList<BKServerAlliance>();
            this.diplomaticRelationshipDictionary = new Hashtable<Integer, BKServerAlliance>();

            for (this.index = 0; this.index < jsonArray.length(); this.index++) {
                BKServerAlliance anAllianceObject = new BKServerAlliance((JSONObject) jsonArray
                        .get(this.index));
                this.diplomacyToArray.add(index, anAllianceObject);
                this.diplomaticRelationshipDictionary.put(Integer
                        .valueOf(anAllianceObject.getId()), anAllianceObject);
            }
        }

        if (!alliance.isNull("playerArray")) {
            jsonArray = alliance.getJSONArray("playerArray");
            this.playerArray = new ArrayList<BKServerPlayer>();

            for (this.index = 0; this.index < jsonArray.length(); this.index++) {
                this.playerArray
                        .add(index, new BKServerPlayer((JSONObject) jsonArray.get(this.index)));
            }
        }

        if (!alliance.isNull("invitedPlayerArray")) {
            jsonArray = alliance.getJSONArray("invitedPlayerArray");
            this.invitedPlayerArray = new ArrayList<BKServerPlayer>();

            for (this.index = 0; this.index < jsonArray.length(); this.index++) {
                this.invitedPlayerArray.add(index, new BKServerPlayer((JSONObject) jsonArray
                        .get(this.index)));
            }
        }

        if (!alliance.isNull("forumThreadArray")) {
            jsonArray = alliance.getJSONArray("forumThreadArray");
            // An empty forum is replaced by a new one; otherwise the existing forum is updated in
            // place from the threads.
            if (this.serverForum.getForumThreadArray().size() == 0) {
                this.serverForum = new BKServerForum(jsonArray);
            } else {
                this.serverForum.updateServerForum(jsonArray);
            }
        }

        if (!alliance.isNull("relationship")) {
            this.relationship = alliance.getInt("relationship");
        } else {
            this.relationship = -100;
        }
    }

    /**
     * Method to get Alliance's primary key
     * 
     * @return integer representing Alliance's ID
     */
    public int getId() {
        return this.id;
    }

    public int getI() {
        return this.index;
    }

    /**
     * Method to get Alliance's name
     * 
     * @return string with Alliance's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Method to get Alliance's description text
     * 
     * @return string representing Alliance's description
     */
    public String getDescriptionText() {
        return this.descriptionText;
    }

    /**
     * Method to get array of Alliance's players
     * 
     * @return an array of BKServerPlayer representing the alliance players
     */
    public List<BKServerPlayer> getPlayerArray() {
        return this.playerArray;
    }

    /**
     * Method to get the number of Alliance's player members
     * 
     * @return integer representing how many member the alliance has
     */
    public int getMemberCount() {
        // The lists are set in init and never set to null here, so -1 is not reached from this
        // class's own code.
        return (this.playerArray == null) ? -1 : this.playerArray.size();
    }

    /**
     * Method to get Alliance's pending invitations array
     * 
     * @return an array of BKServerPlayer representing the player invited to join the alliance
     */
    public List<BKServerPlayer> getInvitedPlayerArray() {
        return this.invitedPlayerArray;
    }

    /**
     * Method to get invited players count
     * 
     * @return an integer representing number of pending invitations
     */
    public int getInvitedPlayerCount() {
        return (this.invitedPlayerArray == null) ? -1 : this.invitedPlayerArray.size();
    }

    /**
     * Method to get an array of other alliances with whom the alliance has diplomatic relations
     * 
     * @return an array of BKServerAlliance objects
     */
    public List<BKServerAlliance> getDiplomacyToArray() {
        return this.diplomacyToArray;
    }

    /**
     * Method to get other alliances with whom the Alliance has diplomatic relations
     * 
     * @return an integer representing the number of other alliances with whom the alliance has diplomatic relations
     */
    public int getDiplomacyCount() {
        return (this.diplomacyToArray == null) ? -1 : this.diplomacyToArray.size();
    }

    /**
     * Method to get alliance's points
     * 
     * @return an integer value representing the alliance's points
     */
    public int getPoints() {
        return this.points;
    }

    /**
     * Method to set alliance's points
     * 
     * @param newPoints the alliance points
     */
    public void setPoints(int newPoints) {
        this.points = newPoints;
    }

    /**
     * Method to get alliance's rank
     * 
     * @return an integer value representing the alliance's rank
     */
    public int getRank() {
        return this.rank;
    }

    /**
     * Method to get alliance's forum
     * 
     * @return an BKServerForum object representing the alliance's forum
     */
    public BKServerForum getServerForum() {
        return this.serverForum;
    }

    /**
     * Method to get alliance's relationships
     * 
     * @return an integer representing the alliance's relationships
     */
    public int getRelationship() {
        return this.relationship;
    }

    public int getPointsAverage() {
        return pointsAverage;
    }

    /**
     * Returns the diplomatic relationship towards a given Alliance referenced by the primary key
     * 
     * @param aPrimaryKey primary key of another alliance
     * @return diplomatic relationship constant
     */
    public int diplomaticStateToAllianceWithKey(int aPrimaryKey) {
        // An alliance's own id gives 2. Any other id falls back to the dictionary, which gives 0
        // when there is no entry.
        int retval = 0;
        if (aPrimaryKey == this.getId()) {
            // diplomacy towards itself is Alliance diplomacy
            retval = 2;
        } else {
            retval = this.diplomaticRelationship(aPrimaryKey);
        }

        return retval;
    }

    /**
     * Looks up the relationship stored on the entry from diplomacyToArray. It gives 0 for an
     * unknown id, and -100 if that entry's JSON had no relationship.
     */
    public int diplomaticRelationship(int aPrimaryKey) {
        int relationship = 0;

        if (this.diplomaticRelationshipDictionary.containsKey(Integer.valueOf(aPrimaryKey))) {
            BKServerAlliance anAlliance = this.diplomaticRelationshipDictionary
                    .get(Integer.valueOf(aPrimaryKey));
            relationship = anAlliance.getRelationship();
        }

        return relationship;
    }

}
