package com.syvatix.sdk.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syvatix.sdk.im";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE=1;
  public static final String VERSION_NAME="5.3.2.10";
}
