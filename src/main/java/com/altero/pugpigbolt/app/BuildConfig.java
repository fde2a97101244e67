package com.altero.pugpigbolt.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrora.mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1742165148;
  public static final String VERSION_NAME = "4.16";
}
