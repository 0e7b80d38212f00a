package com.dorrefen.lordsandknights.model;

import java.util.Date;

/**
 * Contains information of an upgrade operation for a building.
 * This object also contains the target building ID, that needs to be build.
 *
 */
public class BuildingUpgrade 
{
	/**
	 * The building upgrade id
	 */
	public String id;
	public Date complete;
	public Integer durationInSeconds;
	public Float durationFactor;
	
	/**
	 * The building that should be upgraded to.
	 */
	public Integer buildingTargetID;
	/**
	 * Stays null until setFinishTime is called; hasCalculateFinishTime reports whether it has been
	 * set.
	 */
	private Date finishTime;
	
	public Date getFinishTime() { return this.finishTime; }
	public void setFinishTime(Date aFinishTime) { this.finishTime = aFinishTime ; }
	/**
	 * Return true, if the finish time on this object was set
	 * @return
	 */
	public boolean hasCalculateFinishTime() { return (this.finishTime != null); }
}
