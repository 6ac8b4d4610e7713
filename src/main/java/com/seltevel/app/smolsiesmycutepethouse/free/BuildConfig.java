package com.seltevel.app.smolsiesmycutepethouse.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltevel.app.smolsiesmycutepethouse.free";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.1.66";
  public static final int VERSION_CODE = 7001066;
}
