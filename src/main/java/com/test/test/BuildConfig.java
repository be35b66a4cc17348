package com.test.test;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zhhy.lysc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lysc_google";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "1.1.2";
}
