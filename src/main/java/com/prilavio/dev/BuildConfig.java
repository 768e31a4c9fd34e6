package com.prilavio.dev;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prilavio.dev";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 500;
  public static final String VERSION_NAME = "2.0.0";
}
