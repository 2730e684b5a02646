package com.priletra.android.generic.tv.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.priletra.android.silk.tv.go";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "silktvgo";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.2.1";
}
