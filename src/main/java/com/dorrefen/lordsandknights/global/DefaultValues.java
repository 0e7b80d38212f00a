/*
 * Turns one JSON object of server-supplied game settings into typed fields, all in the
 * constructor, and hands each back through a getter; the class has no setters. Almost every key is
 * read with getInt, getDouble or getJSONArray, which throw JSONException when a key is absent or
 * of the wrong type, so one missing required key makes the whole construction fail. Only the two
 * night-defense minute keys are optional and default to zero. Several keys are dotted names such
 * as "Discussion.title.length" that map to camel-case fields.
 */
package com.dorrefen.lordsandknights.global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultValues
{
    private int           npcHabitatMaxUpgradePoints;

    private int           discussionTitleLength;

    private int           allianceReportDaysOfExpiry;

    private int           newbieProtectionDays;

    private String[]      npcHabitatAllowedBuildingUpgradeArray;

    private int           militaryCampDaysValid;

    private int           npcHabitatUpgradeInterval;

    private int           nightDefenseStartHour;

    private int           discussionEntryContentLength;

    private int           habitatUnitRecruitingListBoundary;

    private int           forumMessageContentLength;

    private int           secondsBetweenBattleRounds;

    private int           conquerHabitatMultiplier;

    private int           forumThreadTopicLength;

    private int           habitatBuildingUpgradeListBoundary;

    private int           npcHabitatBuildingUpgradesPerInterval;

    private int           allianceDescriptionTextLength;

    private int           reportDaysOfExpiry;

    private int           nightDefenseEndHour;

    private int           spyAttackSecondsPerField;

    private int           forumNameLength;

    private int           minAmountForTurnBasedBattleSystem;

    /**
     * Boxed Float rather than float, but the constructor always assigns it, so after construction
     * it is never null.
     */
    private Float         battleDamageModifier;

    private Float         nightDefenseModifier;

    private int           nightDefenseEndMinute;

    private int           nightDefenseStartMinute;

    /**
     * Boxed Integer, filled by autoboxing the getInt result, so it is never null once the
     * constructor returns.
     */
    private Integer yearlyVacationHours;

    private Integer vacationDelayHours;

    /**
     * Keys are read one by one in the order written. If any required read throws, the
     * JSONException leaves the constructor and the caller never receives the object.
     */
    public DefaultValues(JSONObject defaultValues) throws JSONException
    {
        npcHabitatMaxUpgradePoints = defaultValues.getInt("npcHabitatMaxUpgradePoints");
        discussionTitleLength = defaultValues.getInt("Discussion.title.length");
        allianceReportDaysOfExpiry = defaultValues.getInt("allianceReportDaysOfExpiry");
        newbieProtectionDays = defaultValues.getInt("newbieProtectionDays");

        // Copies the JSON array element by element into a String array sized to its length. An
        // empty JSON array yields a zero-length array, not null.
        JSONArray test = defaultValues.getJSONArray("npcHabitatAllowedBuildingUpgradeArray");
        npcHabitatAllowedBuildingUpgradeArray = new String[test.length()];
        for (int i = 0; i < test.length(); i++)
        {
            npcHabitatAllowedBuildingUpgradeArray[i] = test.getString(i);
        }

        militaryCampDaysValid = defaultValues.getInt("militaryCampDaysValid");
        npcHabitatUpgradeInterval = defaultValues.getInt("npcHabitatUpgradeInterval");
        nightDefenseStartHour = defaultValues.getInt("nightDefenseStartHour");
        discussionEntryContentLength = defaultValues.getInt("DiscussionEntry.content.length");
        habitatUnitRecruitingListBoundary = defaultValues.getInt("habitatUnitRecruitingListBoundary");
        forumMessageContentLength = defaultValues.getInt("ForumMessage.content.length");
        secondsBetweenBattleRounds = defaultValues.getInt("secondsBetweenBattleRounds");
        conquerHabitatMultiplier = defaultValues.getInt("conquerHabitatMultiplier");
        forumThreadTopicLength = defaultValues.getInt("ForumThread.topic.length");
        habitatBuildingUpgradeListBoundary = defaultValues.getInt("habitatBuildingUpgradeListBoundary");
        npcHabitatBuildingUpgradesPerInterval = defaultValues.getInt("npcHabitatBuildingUpgradesPerInterval");
        allianceDescriptionTextLength = defaultValues.getInt("Alliance.descriptionText.length");
        reportDaysOfExpiry = defaultValues.getInt("reportDaysOfExpiry");
        nightDefenseEndHour = defaultValues.getInt("nightDefenseEndHour");
        spyAttackSecondsPerField = defaultValues.getInt("spyAttackSecondsPerField");
        forumNameLength = defaultValues.getInt("Forum.name.length");
        minAmountForTurnBasedBattleSystem = defaultValues.getInt("minAmountForTurnBasedBattleSystem");
        // getDouble returns a double, which is narrowed to float and then boxed. For example, 0.1
        // becomes 0.1f, the nearest float, so small precision loss is expected.
        battleDamageModifier = (float) defaultValues.getDouble("battleDamageModifier");
        nightDefenseModifier = (float) defaultValues.getDouble("nightDefenseModifier");

        // isNull is true both when the key is absent and when its value is JSON null. Either case
        // gives 0, so a missing value reads as minute zero of the hour.
        if (!defaultValues.isNull("nightDefenseEndMinute"))
        {
            nightDefenseEndMinute = defaultValues.getInt("nightDefenseEndMinute");
        }
        else
        {
            nightDefenseEndMinute = 0;
        }

        if (!defaultValues.isNull("nightDefenseStartMinute"))
        {
            nightDefenseStartMinute = defaultValues.getInt("nightDefenseStartMinute");
        }
        else
        {
            nightDefenseStartMinute = 0;
        }
        // Unlike the minute keys, both vacation keys are required here and throw if missing.
        this.vacationDelayHours = defaultValues.getInt("vacationDelayHours");
        this.yearlyVacationHours = defaultValues.getInt("yearlyVacationHours");
    }

    public int getNpcHabitatMaxUpgradePoints()
    {
        return npcHabitatMaxUpgradePoints;
    }

    public int getDiscussionTitleLength()
    {
        return discussionTitleLength;
    }

    public int getAllianceReportDaysOfExpiry()
    {
        return allianceReportDaysOfExpiry;
    }

    public int getNewbieProtectionDays()
    {
        return newbieProtectionDays;
    }

    /**
     * Returns the array built in the constructor itself, not a copy, so the caller shares it with
     * this object.
     */
    public String[] getNpcHabitatAllowedBuildingUpgradeArray()
    {
        return npcHabitatAllowedBuildingUpgradeArray;
    }

    public int getMilitaryCampDaysValid()
    {
        return militaryCampDaysValid;
    }

    public int getNpcHabitatUpgradeInterval()
    {
        return npcHabitatUpgradeInterval;
    }

    public int getNightDefenseStartHour()
    {
        return nightDefenseStartHour;
    }

    public int getDiscussionEntryContentLength()
    {
        return discussionEntryContentLength;
    }

    public int getHabitatUnitRecruitingListBoundary()
    {
        return habitatUnitRecruitingListBoundary;
    }

    public int getForumMessageContentLength()
    {
        return forumMessageContentLength;
    }

    public int getSecondsBetweenBattleRounds()
    {
        return secondsBetweenBattleRounds;
    }

    public int getConquerHabitatMultiplier()
    {
        return conquerHabitatMultiplier;
    }

    public int getForumThreadTopicLength()
    {
        return forumThreadTopicLength;
    }

    public int getHabitatBuildingUpgradeListBoundary()
    {
        return habitatBuildingUpgradeListBoundary;
    }

    public int getNpcHabitatBuildingUpgradesPerInterval()
    {
        return npcHabitatBuildingUpgradesPerInterval;
    }

    public int getAllianceDescriptionTextLength()
    {
        return allianceDescriptionTextLength;
    }

    public int getReportDaysOfExpiry()
    {
        return reportDaysOfExpiry;
    }

    public int getNightDefenseEndHour()
    {
        return nightDefenseEndHour;
    }

    public int getSpyAttackSecondsPerField()
    {
        return spyAttackSecondsPerField;
    }

    public int getForumNameLength()
    {
        return forumNameLength;
    }

    public int getMinAmountForTurnBasedBattleSystem()
    {
        return minAmountForTurnBasedBattleSystem;
    }

    public Float getBattleDamageModifier()
    {
        return battleDamageModifier;
    }

    public Float getNightDefenseModifier()
    {
        return nightDefenseModifier;
    }

    public int getNightDefenseStartMinute()
    {
        return nightDefenseStartMinute;
    }

    public int getNightDefenseEndMinute()
    {
        return nightDefenseEndMinute;
    }
    
    /**
     * The getter name differs from the field it returns, yearlyVacationHours; callers must use
     * this name.
     */
    public Integer getYearVacationHours()
    {
        return yearlyVacationHours;
    }
    
    public Integer getVacationDelayHours()
    {
        return vacationDelayHours;
    }
}
