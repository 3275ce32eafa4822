package com.gallanor.teachingsofswamidayananda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gallanor.teachingsofswamidayananda";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1084;
  public static final String VERSION_NAME = "3.5.6";
}
