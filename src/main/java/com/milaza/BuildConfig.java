package com.milaza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.milaza";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 174;
  public static final String VERSION_NAME = "4.3.140";
  public static final String TSVeroAuthToken = "YOUR_VERO_AUTH_TOKEN";
  public static final String TSZenratecID = "milaza";
  public static final String TSZenratecOrganization = "artootsweet";
  public static final String TSZenratecAPIKey = "YOUR_ZENRATEC_API_KEY";
  public static final boolean TSZenratecIsPreprod = false;
}
