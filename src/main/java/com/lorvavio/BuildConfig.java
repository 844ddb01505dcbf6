package com.lorvavio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.davaatapps.lorvavio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "backend";
  public static final int VERSION_CODE = 190;
  public static final String VERSION_NAME = "1.9";
}
