/*
 * Shared constants: a contact address, setup screen ids, timeouts, ordered onboarding step
 * numbers, intent extra keys, external link addresses, local notification names and a pixel limit.
 * Being interface fields, all of them are implicitly public, static and final. Classes read them
 * by implementing the interface or by qualified name.
 */
package com.draletix.mobile.utils;

public interface Const {

    String ADMIN_EMAIL_ID = "contact@toymaker.example";

    /**
     * The setup screen ids are not contiguous, since SETUP_COMPLETE is 10 rather than 3, so code
     * must not treat them as a dense range.
     */
    int PAIR_TOY = 0;
    int TIMEZONE_SCREEN = 1;
    int AGE_SCREEN = 2;
    int SETUP_COMPLETE = 10;

    /**
     * All timeouts and delays are in milliseconds; for example, 30 * 1000 is 30000 ms, or 30
     * seconds.
     */
    int CONNECTIVITY_TEST_TIMEOUT_LONG = 30 * 1000;
    int CONNECTIVITY_TEST_TIMEOUT_SHORT = 5 * 1000;
    int TOY_CONNECTION_TIMEOUT = 5 * 1000;
    int NETWORK_CONNECTION_TIMEOUT = 40 * 1000;
    int TOY_DISCONNECTION_DELAY = 10 * 1000;

    // Onboarding steps, in order - START
    int INTRO_STEP_PROFILE = 0;
    /**
     * Each step is the previous one plus one, giving PROFILE 0 through COMPLETE 5. Inserting a
     * step into the chain renumbers every step after it.
     */
    int INTRO_STEP_INFO = INTRO_STEP_PROFILE + 1;
    int INTRO_STEP_SETTINGS = INTRO_STEP_INFO + 1;
    int INTRO_STEP_CONNECTED = INTRO_STEP_SETTINGS + 1;
    int INTRO_STEP_ACTIVITY = INTRO_STEP_CONNECTED + 1;
    int INTRO_STEP_COMPLETE = INTRO_STEP_ACTIVITY + 1;

    // Keys for extras
    String KEY_OTHER_NETWORK = "OTHER_NETWORK";
    /**
     * These are bundle keys, so the sender and the receiver must use the same constant for a value
     * to round-trip.
     */
    String KEY_INTRO_STEP= "INTRO_STEP";
    String KEY_IS_FROM_SETTINGS= "IS_FROM_SETTINGS";
    String KEY_IS_FORWARD= "IS_FORWARD";
    String KEY_IS_FROM_PROFILE = "IS_FROM_PROFILE";
    // Onboarding - END

    // Used for Watch & Talk Tutorial - START
    String KEY_ON_BOARDING_STEP = "ON_BOARDING_STEP";
    String KEY_IS_ON_BOARDING = "IS_ON_BOARDING";
    // Used for Watch & Talk Tutorial - END

    String KEY_POINTER_END_MARGIN = "pointerEndMargin";
    String KEY_TEXT = "text";
    String KEY_SOUNDBOARD_ID = "soundboardId";
    String KEY_HAS_ACCEPTED_TERMS = "HAS_ACCEPTED_TERMS";

    // Online Links
    String TUTORIAL_VIDEO_URL = "https://www.youtube.com/watch?v=VIDEO_ID";
    String TROUBLESHOOTING_URL = "https://www.toymaker.example/talkingtom/support";
    String FACEBOOK_URL = "https://www.facebook.com/toymakerofficial";
    String INSTAGRAM_URL = "https://www.instagram.com/toymakerofficial/";
    String YOUTUBE_URL = "https://www.youtube.com/channel/CHANNEL_ID";
    String PRIVACY_URL = "https://www.toymaker.example/privacy";
    String TERMS_URL = "https://www.toymaker.example/terms";

    // Local notifications
    String WIFI_SCAN_RESULTS_NOTIFICATION = "WIFI_SCAN_RESULTS_NOTIFICATION";
    String WIFI_CONNECT_NOTIFICATION = "WIFI_CONNECT_NOTIFICATION";
    String INTERNET_NOTIFICATION = "INTERNET_NOTIFICATION";
    String TOY_CONNECTED_NOTIFICATION = "TOY_CONNECTED_NOTIFICATION";
    String TOY_DISCONNECTED_NOTIFICATION = "TOY_DISCONNECTED_NOTIFICATION";
    String TOY_CONNECTION_FAILED_NOTIFICATION = "TOY_CONNECTION_FAILED_NOTIFICATION";
    String BLE_ERROR_NOTIFICATION = "BLE_ERROR_NOTIFICATION";
    String LOCATION_PERMISSION_NOTIFICATION = "LOCATION_PERMISSION_NOTIFICATION";
    String TOY_INFO_NOTIFICATION = "TOY_INFO_NOTIFICATION";
    String BLE_CONNECTED_NOTIFICATION = "BLE_CONNECTED_NOTIFICATION";
    String BLE_DISCONNECTED_NOTIFICATION = "BLE_DISCONNECTED_NOTIFICATION";
    String BLE_TIMEOUT_NOTIFICATION = "BLE_TIMEOUT_NOTIFICATION";
    String BLE_ENABLED_NOTIFICATION = "BLE_ENABLED_NOTIFICATION";
    String BATTERY_NOTIFICATION = "BATTERY_NOTIFICATION";
    String UPDATE_STATUS_NOTIFICATION = "UPDATE_STATUS_NOTIFICATION";
    String UPDATE_STARTED_NOTIFICATION = "UPDATE_STARTED_NOTIFICATION";

    /**
     * This limit is in raw pixels rather than dp, so it does not scale with screen density.
     */
    int SOUND_ICON_MAX_WIDTH_PX = 904;
}
