/*
 * Holds the C2D_MESSAGE permission name string under nested class permission.
 */
package com.dorrefen.lkclientbeta;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorrefen.lkclientbeta.permission.C2D_MESSAGE";
  }
}
