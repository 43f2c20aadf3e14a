package com.draletix.wifi;

/**
 * WIFI_CONNECTED and MOBILE_CONNECTED name the link before the ping; after it the receiver posts
 * one of the HAS_INTERNET / HAS_NO_INTERNET values, or MOBILE_CONNECTED for a mobile link that
 * answered.
 */
public enum ConnectivityStatus {
    OFFLINE,
    WIFI_CONNECTED,
    MOBILE_CONNECTED,
    WIFI_CONNECTED_HAS_INTERNET,
    WIFI_CONNECTED_HAS_NO_INTERNET,
    MOBILE_CONNECTED_HAS_NO_INTERNET
}
