package com.cylevia.moondrop.moondrop_app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cylevia.moondrop.moondrop_app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 101034;
  public static final String VERSION_NAME = "2.25.0c-260813ai";
  public static final boolean UPGRADE_DEVELOPER_OPTIONS = false;
}
