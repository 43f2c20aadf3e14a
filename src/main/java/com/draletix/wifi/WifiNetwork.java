/*
 * Plain mutable holder for one Wi-Fi network's SSID, password, capabilities and signal strength,
 * all kept as strings.
 */
package com.draletix.wifi;

public class WifiNetwork {

    public String SSID;
    public String password;
    public String capabilities;
    public String signalStrength;

    public WifiNetwork(String SSID,String password, String capabilities, String signalStrength) {
        this.SSID = SSID;
        this.password = password;
        this.capabilities = capabilities;
        this.signalStrength = signalStrength;
    }

}
