/*
 * Extends Toy with a map of WiFi networks keyed by string, which is held only by reference through
 * its getter and setter. The constructor replaces the inherited batteryStatus with a Battery built
 * from -1 and false. The map field starts as null, so the getter returns null until the setter has
 * been called.
 */
package com.draletix.mobile.objects;

import com.draletix.objects.Battery;
import com.draletix.objects.Toy;
import com.draletix.wifi.WifiNetwork;

import java.util.HashMap;

public class GameBudToy extends Toy {

    //========================================================================================================================
    //------------------------------------------------------------ Datamembers ---------------------------------------------//
    //========================================================================================================================
    private HashMap<String, WifiNetwork> cachedWiFiNetworks;

    //========================================================================================================================
    //------------------------------------------------------------ Constructor ---------------------------------------------//
    //========================================================================================================================
    public GameBudToy(){
        // battery level unknown until the toy reports it
        batteryStatus = new Battery(-1, false);
    }
    //====================================================================================================================
    //------------------------------------------------------- Functions ----------------------------------------------------//
    //====================================================================================================================
    public HashMap<String, WifiNetwork> getCachedWiFiNetworks() { return cachedWiFiNetworks; }

    /**
     * Stores the caller's map reference as is, so later changes the caller makes to that map show
     * through the getter. A null argument is accepted and puts the field back to its initial
     * state.
     */
    public void setCachedWiFiNetworks(HashMap<String, WifiNetwork> wifis) {
        cachedWiFiNetworks = wifis;
    }
}
