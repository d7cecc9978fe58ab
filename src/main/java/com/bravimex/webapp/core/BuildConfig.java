package com.bravimex.webapp.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bravimex.apps.musical.kittens";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "musicalkittensGplay";
  public static final String FLAVOR_app = "musicalkittens";
  public static final String FLAVOR_market = "gplay";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.1.1";
}
