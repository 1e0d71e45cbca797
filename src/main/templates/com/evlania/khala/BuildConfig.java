package com.evlania.khala;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evlania.khala";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0";
  public static final String api_twitch = "${api_twitch}";
  public static final String api_twitch_access_token = "${api_twitch_access_token}";
  public static final String api_twitch_playlist = "${api_twitch_playlist}";
  public static final String api_twitch_accept = "application/vnd.twitchtv.v3+json";
  public static final String api_twitch_client_id = "YOUR_TWITCH_CLIENT_ID";
  public static final String nsd_type = "_khalai._tcp.";
  public static final String tcp_secret_key = "${tcp_secret_key}";
}
