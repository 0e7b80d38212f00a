/*
 * Pairs a server resource with an amount that setValue can change later. It does not override
 * equals or hashCode, so unlike UnitBean, two beans for the same resource are never equal.
 */
package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.model.cached.BKServerResource;

import java.io.Serializable;

/**
 * A resource with an amount, as in a report's resource list.
 */
public class ResourceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private BKServerResource resource;
	private Integer value;

	public ResourceBean(BKServerResource resource, Integer value) {
		this.resource = resource;
		this.value = value;
	}

	public BKServerResource getResource() {
		return resource;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
