package com.ixriza.chat.themes.defaultTheme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.chat.themes.mcw";
  /**
   * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead!
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ixriza.chat.themes.mcw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.1.0";
}
