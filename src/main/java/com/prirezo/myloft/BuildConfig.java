package com.prirezo.myloft;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.reader";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 90041;
  public static final String VERSION_NAME = "2.0.41";
  public static final String AUTH_URL = "https://auth.service.example";
  public static final String IDP_URL = "https://idp.service.example";
  public static final String ARTICLENOTIFIER = "https://article-notifier.service.example/api/notification";
  public static final String OA_ACCESS_URL = "https://article-notifier.service.example";
  public static final String REPORT_URL = "https://reporting.service.example";
  public static final String GRAPH_URL = "https://api.service.example";
  public static final String WEB_APP_DOMAIN = "tenant.service.example";
  public static final String DEEPLINK_URL = "tenant.service.example";
  public static final String DOMAIN = ".service.example";
  public static final String ENVIRONMENT = "production";
  public static final String CDN_URL = "https://cdn.service.example/";
  public static final String APP = "Example Reader (Powered by Example Platform)";
  public static final String APP_NAME = "Example Reader";
  public static final String WS_GRAPH_URL = "wss://api.service.example/";
  public static final String MAINTAINANCE_FLAG = "maintainance_flag";
  public static final String APP_GROUP_MYLOFT = "group.com.example.ios.reader";
  public static final String ADDLINK_BUNDLE_ID = "com.example.ios.reader.AddLink";
  public static final String SHARE_BUNDLE_ID = "com.example.ios.reader.Platform";
  public static final String VPN_BUNDLE_ID = "com.example.ios.reader.Platform-VPN";
  public static final String BUNDLE_ID_ANDROID = "com.example.reader";
  public static final String APP_GROUP_SHARE = "group.com.example.ios.reader.share";
  public static final String BUNDLE_ID_IOS = "com.example.ios.reader";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
}
