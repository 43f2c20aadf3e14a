/*
 * Shared constants for the socket protocol: integer operation codes and string keys. SocketIO
 * writes an operation code under its own "OP" key when sending. It parses incoming "OP" values and
 * compares them with these codes. It treats INFO, BATTERY_STATUS, UPDATE_STARTED, UPDATES_STATUS
 * and WIFI_LIST as codes sent by the toy.
 */
package com.draletix.socketio;

public interface OP {

    /**
     * Interface fields are implicitly public static final. The codes run consecutively from 0 to
     * 13.
     */
    int GET_INFO            			 =  0;
    int INFO                			 =  1;
    int PLAY_ACTIVITY       			 =  2;
    int GET_BATTERY_STATUS         		 =  3;
    int BATTERY_STATUS      			 =  4;
    int UPDATE_STARTED           		 =  5;
    int CHECK_FOR_UPDATES    			 =  6;
    int UPDATES_STATUS                   =  7;
    int START_UPDATES                    =  8;
    int GET_WIFI_LIST                    =  9;
    int WIFI_LIST                        = 10;
    int SET_WIFI                         = 11;
    int NOTIFY_APP                       = 12;
    int SET_PROFILE_JSON                 = 13;

    /**
     * SocketIO reads none of these string keys. Note that DATA here is "data", while SocketIO
     * carries payloads under its own key "DT".
     */
    String CONTENT      				 = "content";
    String FIRMWARE      				 = "firmware";
    String PERCENT	    				 = "percent";
    String VOLUME_HANDLE				 = "volume";
    String BRIGHTNESS          			 = "brightness";
    String AGE_HANDLE  					 = "age";
    String HANDLE  						 = "handle";
    String VERSION  					 = "version";
    String WiFi								= "wifi";
    String SSID								= "ssid";
    String PASSWORD							= "password";
    String MAC_ADDRESS						= "mac_address";
    String RSSI                             = "rssi";
    String FIRST_SETUP						= "firstSetup";
    String CHARGING                         = "charging";
    String DATA = "data";

}
