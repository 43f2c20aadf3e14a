/*
 * Drives BluFiManager over the simulated radio of the ToyRadio rule and records each listener
 * callback as a string in heard, so whole callback sequences can be compared. The test connects,
 * reads the status and the Wi-Fi scan list, configures the long network, then reconnects to check
 * the new status. The finally block puts BleMessenger back as the manager's listener.
 */
package com.gamebud.talkingtom;

import static org.junit.Assert.assertEquals;

import android.bluetooth.le.ScanResult;

import com.draletix.blufi.BluFiManager;
import com.draletix.mobile.managers.BleMessenger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Toy;

/**
 * Jobs 3–4, the BluFi frame rules: answers longer than one write arrive in fragments, long
 * credentials go out in fragments, and each connection numbers its frames from 0 again.
 */
@RunWith(RobolectricTestRunner.class)
public class BluFiManagerTest {

    @Rule
    public ToyRadio radio = new ToyRadio();

    private final List<String> heard = new ArrayList<>();

    private final BluFiManager.BluFiListener recorder = new BluFiManager.BluFiListener() {
        public void scanCallback(String deviceName, ScanResult scanResult) { }
        public void bleConnected() { heard.add("connected"); }
        public void bleDisconnected() { heard.add("disconnected"); }
        public void versionCallback(BluFiManager.VersionResponse response) { heard.add("version " + response.getVersion()); }
        public void statusCallback(BluFiManager.StatusResponse response) {
            heard.add("status " + response.isStationConnectWifi() + " " + response.getStationSSID());
        }
        public void wifiScanCallback(List<BluFiManager.WiFiScanResult> results) {
            StringBuilder list = new StringBuilder("list");
            for (BluFiManager.WiFiScanResult result : results) list.append(' ').append(result.getSsid()).append(result.getRssi());
            heard.add(list.toString());
        }
        public void wifiConfigCallback() { heard.add("configured"); }
        public void errorCallback() { heard.add("error"); }
    };

    @Test
    public void fragmentsBothWaysAndSequencePerConnection() {
        String longSsid = "Upstairs network, 5 GHz band";
        Toy toy = new Toy("gamebud_tt_0007").addNetwork("Kitchen", -70, null).addNetwork(longSsid, -45, "a password longer than sixteen");
        toy.setVersion("2.3.1");
        AppTestSupport.openStore();
        radio.toy(toy, "GAMEBUD_TT_0007");
        BleMessenger.INSTANCE.disconnect();
        BluFiManager.INSTANCE.setListener(recorder);
        try {
            BluFiManager.INSTANCE.connect(radio.device());
            AppTestSupport.idle(200);
            BluFiManager.INSTANCE.requestDeviceStatus();
            BluFiManager.INSTANCE.requestDeviceWifiScan();
            AppTestSupport.idle(200);
            // The list puts the -45 network before the -70 one, the reverse of the order they were
            // added. Version 2.3.1 is heard as 2.3, and the status shows no station yet (false,
            // null SSID).
            assertEquals(List.of("connected", "version 2.3", "status false null",
                    "list " + longSsid + "-45 Kitchen-70"), heard);

            heard.clear();
            // Success is checked on both sides: the toy records the SSID, and a single configured
            // callback is the only thing heard.
            BluFiManager.INSTANCE.configureWiFi(longSsid, "a password longer than sixteen");
            AppTestSupport.idle(200);
            assertEquals(longSsid, toy.getWifi());
            assertEquals(List.of("configured"), heard);

            heard.clear();
            // Connecting again on the same device starts the frame numbering over; the status now
            // reports the station joined to the long network.
            BluFiManager.INSTANCE.connect(radio.device());
            AppTestSupport.idle(200);
            BluFiManager.INSTANCE.requestDeviceStatus();
            AppTestSupport.idle(200);
            assertEquals(List.of("connected", "version 2.3", "status true " + longSsid), heard);
        } finally {
            BluFiManager.INSTANCE.setListener(BleMessenger.INSTANCE);
        }
    }
}
