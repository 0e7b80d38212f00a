package com.dorrefen.lkclientbeta;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
