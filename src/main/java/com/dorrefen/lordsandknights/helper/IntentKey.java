/*
 * Enum of fixed key strings; getString returns each constant's text, for example BUILDING_LEVEL
 * gives buildingLevel.
 */
package com.dorrefen.lordsandknights.helper;

public enum IntentKey {
    BUILDING_LEVEL("buildingLevel"), BUILDING_IDENTIFIER("buildingIdentifier"),

    STORE_LEVEL("storeLevel"), STORE_IDENTIFIER("storeIdentifier"),
    ;

    private String value;

    IntentKey(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
