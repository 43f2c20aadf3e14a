/*
 * Links BluFi scanning and provisioning to the rest of the app and registers itself as
 * BluFiManager's listener when the instance is created. scan() starts the BLE scan with a 40 s
 * timeout. When the scanner hands over a chosen device, scanCallback derives the socket id from
 * the device name and connects. The status reply then triggers login and socket connection, a
 * Wi-Fi list request, and a notification saying whether this is the same toy as last time. The
 * remaining BluFi events become ObservationCenter notifications.
 */
package com.draletix.mobile.managers;

import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;

import com.draletix.ObservationCenter;
import com.draletix.UserDefaults;
import com.draletix.blufi.BluFiManager;
import com.draletix.blufi.BluFiScanner;
import com.draletix.util.Utils;
import com.draletix.wifi.WifiNetwork;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public enum BleMessenger implements BluFiManager.BluFiListener {

    INSTANCE;

    /**
     * 2 * 20 * 1000 = 40000 ms, so a scan times out after 40 s.
     */
    private static final int BLE_TIMEOUT = 2 * 20 * 1000;

    private String socketId;
    /**
     * Holds only the scan-timeout runnable, on its own thread; stopScan, connect and disconnect
     * clear it.
     */
    private final Handler bleTimeoutHandler;

    BleMessenger() {
        // Registering here means BluFiScanner finds a listener as soon as this instance exists,
        // which lets it auto-select a device.
        BluFiManager.INSTANCE.setListener(this);
        HandlerThread handlerThread = new HandlerThread("BLE_TIMEOUT_HANDLER");
        handlerThread.start();
        bleTimeoutHandler = new Handler(handlerThread.getLooper());
    }

    public void scan() {
        BluFiScanner.INSTANCE.scan();
        // Each call posts another timeout, and earlier ones stay queued until stopScan, connect or
        // disconnect clears them.
        bleTimeoutHandler.postDelayed(() -> {
            stopScan();
            ObservationCenter.INSTANCE.notifyObservers("BLE_TIMEOUT_NOTIFICATION");
        }, BLE_TIMEOUT);
    }

    public void stopScan() {
        bleTimeoutHandler.removeCallbacksAndMessages(null);
        BluFiScanner.INSTANCE.stopScan();
    }

    public void connect(ScanResult scanResult) {
        // Cancelling the timeout first keeps a connection in progress from being reported as a BLE
        // timeout.
        bleTimeoutHandler.removeCallbacksAndMessages(null);
        BluFiManager.INSTANCE.connect(scanResult.getDevice());
    }

    public void disconnect() {
        stopScan();
        BluFiManager.INSTANCE.disconnect();
    }

    public void requestWiFiList() {
        BluFiManager.INSTANCE.requestDeviceWifiScan();
    }

    public void configureWiFi(String ssid, String password) {
        BluFiManager.INSTANCE.configureWiFi(ssid, password);
    }

    @Override
    public void scanCallback(String deviceName, ScanResult scanResult) {
        // from WiFi ble the socketId is "1234567899"
        if (deviceName.toLowerCase().startsWith(BluFiScanner.BLE_BLUFI_PREFIX)) {
            socketId = BluFiScanner.SOCKET_ID_FOR_BLUFI;
        } else {
            // Other devices use their lowercased name, e.g. "GameBud_TT42" becomes "gamebud_tt42".
            socketId = deviceName.toLowerCase();
        }
        Timber.d("New socket id on BLE = %s", socketId);
        connect(scanResult);
    }

    @Override
    public void bleConnected() {
        Timber.d("BLE connected");
        // The reply to this request arrives in statusCallback, which continues the setup.
        BluFiManager.INSTANCE.requestDeviceStatus();
    }

    @Override
    public void bleDisconnected() {
        Timber.d("BLE disconnected");
        ObservationCenter.INSTANCE.notifyObservers("BLE_DISCONNECTED_NOTIFICATION");
    }

    @Override
    public void versionCallback(BluFiManager.VersionResponse response) {
        Timber.d("BLE version = %s", response.getVersion());
    }

    @Override
    public void statusCallback(BluFiManager.StatusResponse response) {
        // Depends on scanCallback having set socketId earlier in the session.
        AppManager.INSTANCE.loginAndConnectSocketIO(socketId);
        requestWiFiList();
        if (!response.isStationConnectWifi()) {
            // The toy's Wi-Fi is cleared when its station is not connected.
            ToysManager.INSTANCE.getToy().setWifi(null);
        } else {
            ToysManager.INSTANCE.getToy().setWifi(response.getStationSSID());
        }
        // The stored id is read before it is overwritten, so the notification says whether this
        // toy matches the previous one. The new id is saved afterwards.
        String storedSocketId = UserDefaults.getString("SOCKET_ID");
        boolean isSameToy = socketId.equals(storedSocketId);
        ObservationCenter.INSTANCE.notifyObservers("BLE_CONNECTED_NOTIFICATION", isSameToy, response.getStationSSID());
        UserDefaults.put("SOCKET_ID", socketId);
    }

    @Override
    public void wifiScanCallback(List<BluFiManager.WiFiScanResult> results) {
        // Null or empty results still replace the cached list with an empty map and send the
        // notification; entries with an empty SSID are skipped.
        HashMap<String, WifiNetwork> wifis = new HashMap<>();
        if (!Utils.isEmpty(results)) {
            for (BluFiManager.WiFiScanResult device : results) {
                String ssid = device.getSsid();
                if (!Utils.isEmpty(ssid)) {
                    wifis.put(ssid, new WifiNetwork(ssid, null, null, String.valueOf(device.getRssi())));
                }
            }
        }
        ToysManager.INSTANCE.getToy().setCachedWiFiNetworks(wifis);
        ObservationCenter.INSTANCE.notifyObservers("WIFI_SCAN_RESULTS_NOTIFICATION");
    }

    @Override
    public void wifiConfigCallback() {
        ObservationCenter.INSTANCE.notifyObservers("WIFI_CONNECT_NOTIFICATION");
    }

    @Override
    public void errorCallback() {
        Timber.e("BLE error");
    }
}
