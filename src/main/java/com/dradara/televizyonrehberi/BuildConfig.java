package com.dradara.televizyonrehberi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradara.televizyonrehberi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 261;
  public static final String VERSION_NAME = "2.6.1";
  public static final String KEY_TABLE = "YOUR_KEY_TABLE";
  public static final int KEY_TABLE_COLUMNS = 5;
  public static final String KEY_TABLE_PASSWORD = "YOUR_KEY_TABLE_PASSWORD";
  public static final int KEY_TABLE_ROWS = 6;
  public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
  public static final String ADMOB_INSTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
  public static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
}
