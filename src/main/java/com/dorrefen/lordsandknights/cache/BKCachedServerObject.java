package com.dorrefen.lordsandknights.cache;

/**
 * Holds no state or behaviour.
 */
public class BKCachedServerObject {
}
