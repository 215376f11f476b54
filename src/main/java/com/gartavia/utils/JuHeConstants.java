/*
 * Holds the SDK version, the labels for network types, and the endpoint addresses that
 * JuHeWebAction posts to.
 */
package com.gartavia.utils;

/**
 * SDK常量
 */
public class JuHeConstants {

    /**
     * Returned by JuHeAppInfo.getJuHeSdkVersion.
     */
    public static final String JUHE_SDK_VERSION = "1.0.0";

    // 网络状态
    public static final String NETWORK_NONE = "NONE";
    /**
     * Network types are plain labels compared as strings, with NONE meaning no connection.
     */
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";

    // 聚合登录服务器
    public static final String JUHE_SERVER_URL = "http://sdk.gartavia.example/";
    /**
     * Every login-server endpoint is the base address plus a path. The base ends in a slash, so
     * the paths start without one, and changing the base moves all of them.
     */
    public static final String JUHE_LOGIN_ACCESS_TOKEN_URL = JUHE_SERVER_URL + "oauth/access_token";
    public static final String JUHE_SHIMING_INFO_URL = JUHE_SERVER_URL + "oauth/auth_info";
    public static final String JUHE_LOGIN_USER_INFO_URL = JUHE_SERVER_URL + "oauth/user_info";
    public static final String JUHE_CHECK_ACCESS_LOGIN_URL = JUHE_SERVER_URL + "data/allow_login";
    public static final String JUHE_ONLINE_TIME_URL = JUHE_SERVER_URL + "data/play_time";
    public static final String JUHE_HEART_DATA_URL = JUHE_SERVER_URL + "data/heart";
    public static final String JUHE_INSIDE_LOGIN_URL = JUHE_SERVER_URL + "oauth/inside_login";
    public static final String JUHE_LOGOUT_URL = JUHE_SERVER_URL + "oauth/logout";

    // 投放服务器
    public static final String SJJH_NEW_AD_API_SECRET = "sjjh_ad_secret_demo";
    /**
     * The ad-server endpoints are built the same way from their own base address.
     */
    public static final String SJJH_NEW_AD_SERVER_URL = "http://ad.gartavia.example/api/";
    public static final String SJJH_NEW_AD_INFO_URL = SJJH_NEW_AD_SERVER_URL + "game_log";
    public static final String SJJH_NEW_AD_CHECK_UPDATE_URL = SJJH_NEW_AD_SERVER_URL + "check_update";
    public static final String SJJH_NEW_AD_HUAWEI_URL = SJJH_NEW_AD_SERVER_URL + "huawei_log";
}
