/*
 * Runs a low-latency Bluetooth LE scan and keeps, per device address, the latest result for
 * devices whose names start with one of two prefixes. Each scan() stops any earlier scan and
 * empties the map before starting. Platform callbacks hand every result to a pool thread, which
 * updates the map under its lock. When the first matching device since the last clear appears and
 * BluFiManager has a listener, a task runs 500 ms later, picks the entry with the strongest
 * signal, stops the scan and passes that result to the listener.
 */
package com.draletix.blufi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.draletix.util.ThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public enum BluFiScanner {

    INSTANCE;

    public static final String SOCKET_ID_FOR_BLUFI = "1234567899";
    /**
     * Both prefixes are matched against the lowercased device name, so they must stay lowercase to
     * match anything.
     */
    public static final String BLE_TOY_PREFIX = "gamebud_tt";
    public static final String BLE_BLUFI_PREFIX = "blufi";

    /**
     * Latest ScanResult per device address, filled only by onLeScan; every access locks the map
     * itself.
     */
    private final Map<String, ScanResult> deviceMap;
    /**
     * A single callback instance, because stopScan must pass the same object that startScan
     * registered.
     */
    private final ScanCallback scanCallback;

    BluFiScanner() {
        deviceMap = new HashMap<>();
        scanCallback = new ScanCallback();
    }

    public void scan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // With the adapter off, the LE scanner can be null; the method returns without scanning or
        // any callback.
        if (!bluetoothAdapter.isEnabled() || bluetoothLeScanner == null) {
            Timber.w("Bluetooth is disabled");
            return;
        }
        // Stopping first avoids registering the callback twice. Clearing the map resets its size
        // to 0, so the next matching device again triggers one selection.
        stopScan();
        synchronized (deviceMap) {
            deviceMap.clear();
        }
        Timber.d("Start scan BLE");
        // No filters are passed, so every advertising device is reported and name filtering
        // happens in onLeScan.
        bluetoothLeScanner.startScan(null, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build(), scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
        Timber.d("Stop scan BLE");
    }


    private class ScanCallback extends android.bluetooth.le.ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results take the same path as single results, one at a time.
            for (ScanResult scanResult : results) {
                onLeScan(scanResult);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onLeScan(result);
        }

        private void onLeScan(ScanResult scanResult) {
            ThreadUtil.runOnFixedThreadPool(() -> {
                // Results arrive on several pool threads at once; the map is used by one at a time.
                synchronized (deviceMap) {
                    String deviceAddress = scanResult.getDevice().getAddress();
                    // An address already in the map passed the name check when it was added, so
                    // only its result, and with it the RSSI, is refreshed.
                    if (deviceMap.get(deviceAddress) != null) {
                        deviceMap.put(deviceAddress, scanResult);
                    } else {
                        String deviceName = scanResult.getDevice().getName();
                        // Example: "BluFi_01" lowercases to "blufi_01" and is kept, while "Phone"
                        // or a null name returns without storing anything.
                        if (deviceName == null || (!deviceName.toLowerCase().startsWith(BLE_BLUFI_PREFIX) && !deviceName.toLowerCase().startsWith(BLE_TOY_PREFIX))) {
                            return;
                        }
                        Timber.d("New BLE scan result %s - %s", deviceName, deviceAddress);
                        deviceMap.put(deviceAddress, scanResult);
                        // The size reaches 1 only when the first device is added after a clear, so
                        // each scan schedules at most one selection; devices found during the 500
                        // ms delay still compete.
                        if (BluFiManager.INSTANCE.getListener() != null && deviceMap.size() == 1) {
                            // after a short delay, connect to the found device with the strongest signal
                            ThreadUtil.runOnFixedThreadPoolWithDelay(() -> {
                                ScanResult result = null;
                                // Only entries with RSSI above -126 can win. Example: entries at
                                // -70 and -55 give -55; on a tie, the first entry in HashMap order
                                // wins.
                                int maxRSSI = -126;
                                synchronized (deviceMap) {
                                    for (Map.Entry<String, ScanResult> entry : deviceMap.entrySet()) {
                                        if (maxRSSI < entry.getValue().getRssi()) {
                                            maxRSSI = entry.getValue().getRssi();
                                            result = entry.getValue();
                                        }
                                    }
                                }
                                // The scan stops whether or not a result was chosen.
                                stopScan();
                                if (result != null) {
                                    Timber.d("Connect to BLE %s - %s", result.getDevice().getName(), result);
                                    BluFiManager.INSTANCE.getListener().scanCallback(result.getDevice().getName(), result);
                                }
                            }, 500L);
                        }
                    }
                }
            });
        }
    }
}
