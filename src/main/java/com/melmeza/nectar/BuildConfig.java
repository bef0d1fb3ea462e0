package com.melmeza.nectar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melmeza.nectar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.0.9";
  public static final String DATADOG_CLIENT_TOKEN = "<DATADOG_CLIENT_TOKEN>";
  public static final String ENVIRONMENT = "STAGING";
  public static final String NECTAR_SERVER_URL = "";
}
