/*
 * Runs the phone side of a BluFi session with the toy: connect opens GATT, and GattCallback finds
 * the service, turns on notifications, then reports bleConnected and asks for the firmware
 * version. Outgoing commands go through postFrame, which splits the data into frames and queues
 * them; writeNext sends one at a time, and each write confirmation releases the next. Incoming
 * notifications are joined in onFrameReceived until a frame without the fragment bit arrives.
 * onDataReceived then parses the data and calls the listener. The single instance holds all
 * session state, and connect resets the sequences and the buffer for each new device.
 */
package com.draletix.blufi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import com.draletix.android.Application;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Speaks Espressif's BluFi protocol to the toy over GATT, without encryption or checksum.
 * A frame is: type (low 2 bits: 0 control, 1 data; high 6 bits: subtype), frame control, sequence,
 * data length, data. A fragmented frame has the FRAG bit set and starts its data with the total
 * remaining content length (2 bytes, little-endian). Frames are written one at a time: the next
 * one goes out when the previous write is confirmed.
 */
public enum BluFiManager {

    /**
     * The one shared instance, so every caller works on the same connection, queue and listener.
     */
    INSTANCE;

    /**
     * Set with setListener; every call site here checks it for null first, so with no listener
     * set, events are dropped.
     */
    public interface BluFiListener {
        void scanCallback(String deviceName, ScanResult scanResult);
        void bleConnected();
        void bleDisconnected();
        void versionCallback(VersionResponse response);
        void statusCallback(StatusResponse response);
        void wifiScanCallback(List<WiFiScanResult> results);
        void wifiConfigCallback();
        void errorCallback();
    }

    /**
     * onServicesDiscovered ends the session when the service or either characteristic is missing.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor on the notify characteristic that is written with ENABLE_NOTIFICATION_VALUE; its
     * write confirmation marks the session ready.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These go into the low 2 bits of the type byte, so a CTRL_GET_VERSION control frame has type
     * byte (0x07 << 2) | 0 = 0x1C and a DATA_STA_SSID data frame has (0x02 << 2) | 1 = 0x09.
     */
    private static final int TYPE_CONTROL = 0;
    private static final int TYPE_DATA = 1;
    // control subtypes
    private static final int CTRL_SET_OP_MODE = 0x02;
    private static final int CTRL_CONNECT_WIFI = 0x03;
    private static final int CTRL_GET_WIFI_STATUS = 0x05;
    private static final int CTRL_GET_VERSION = 0x07;
    private static final int CTRL_GET_WIFI_LIST = 0x09;
    // data subtypes
    private static final int DATA_STA_SSID = 0x02;
    private static final int DATA_STA_PASSWORD = 0x03;
    private static final int DATA_WIFI_STATE = 0x0f;
    private static final int DATA_VERSION = 0x10;
    private static final int DATA_WIFI_LIST = 0x11;
    private static final int DATA_ERROR = 0x12;

    /**
     * Bit in the frame control byte (the second byte) that marks a fragment; it is the only
     * control bit this code sets or reads.
     */
    private static final int FRAME_CTRL_FRAG = 0x10;
    /**
     * The single data byte of the CTRL_SET_OP_MODE frame that configureWiFi sends.
     */
    private static final int OP_MODE_STATION = 1;
    /**
     * A default ATT write carries 20 bytes: 4 header bytes leave 16 for data.
     */
    private static final int MAX_FRAME_DATA = 16;

    private BluFiListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Holds the frames waiting to be written; it is also the lock for isWriting, sendSequence,
     * gatt and writeCharacteristic.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    /**
     * True while one write is outstanding; onWriteDone clears it after the confirmation or after a
     * write that failed to start.
     */
    private boolean isWriting;
    /**
     * Sequence byte of the next outgoing frame; each fragment takes its own number.
     */
    private int sendSequence;
    /**
     * Sequence expected on the next notification; a mismatch is only logged, and counting restarts
     * from the received value.
     */
    private int receiveSequence;
    /**
     * Collects fragment data until the last frame of a message arrives; reset on connect and after
     * each complete message.
     */
    private final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * Set by configureWiFi: the next Wi-Fi state report answers the configuration.
     */
    private volatile boolean isConfiguringWiFi;
    private final GattCallback gattCallback = new GattCallback();

    public BluFiListener getListener() {
        return listener;
    }

    public void setListener(BluFiListener listener) {
        this.listener = listener;
    }

    /**
     * Drops any earlier connection and its queue, then resets both counters and the partial
     * message so the new session starts at sequence 0. If the connection cannot be started,
     * errorCallback is called.
     */
    public void connect(BluetoothDevice device) {
        disconnect();
        sendSequence = 0;
        receiveSequence = 0;
        receiveBuffer.reset();
        isConfiguringWiFi = false;
        try {
            Timber.d("BluFi connect to %s", device.getAddress());
            gatt = device.connectGatt(Application.INSTANCE.getApplicationContext(), false, gattCallback);
        } catch (Throwable throwable) {
            Timber.w(throwable);
            if (listener != null) {
                listener.errorCallback();
            }
        }
    }

    /**
     * Carries no data, so it becomes one 4-byte frame; the answer arrives as DATA_WIFI_STATE.
     */
    public void requestDeviceStatus() {
        postFrame(TYPE_CONTROL, CTRL_GET_WIFI_STATUS, new byte[0]);
    }

    public void requestDeviceWifiScan() {
        postFrame(TYPE_CONTROL, CTRL_GET_WIFI_LIST, new byte[0]);
    }

    /**
     * Station mode, SSID, password (left out when empty) and the connect command.
     */
    public void configureWiFi(String ssid, String password) {
        // Set before queueing, so the DATA_WIFI_STATE answer to these frames goes to
        // wifiConfigCallback rather than statusCallback.
        isConfiguringWiFi = true;
        postFrame(TYPE_CONTROL, CTRL_SET_OP_MODE, new byte[]{OP_MODE_STATION});
        // A null SSID is still sent, as an empty data frame.
        postFrame(TYPE_DATA, DATA_STA_SSID, ssid == null ? new byte[0] : ssid.getBytes(StandardCharsets.UTF_8));
        if (password != null && !password.isEmpty()) {
            postFrame(TYPE_DATA, DATA_STA_PASSWORD, password.getBytes(StandardCharsets.UTF_8));
        }
        postFrame(TYPE_CONTROL, CTRL_CONNECT_WIFI, new byte[0]);
    }

    /**
     * Splits the data into frames of at most 16 data bytes and queues them all under one lock, so
     * frames of two posts never interleave. Example with 40 bytes: two fragments carry the
     * remaining total (40, then 26) plus 14 bytes each, and a final frame carries the last 12, on
     * three consecutive sequence numbers.
     */
    private void postFrame(int type, int subtype, byte[] data) {
        byte frameType = (byte) ((subtype << 2) | type);
        synchronized (writeQueue) {
            int offset = 0;
            // A do-while, so empty data still produces one 4-byte frame with length 0.
            do {
                int remaining = data.length - offset;
                byte[] frame;
                if (remaining > MAX_FRAME_DATA) {
                    // Two of the 16 data bytes hold the remaining total, leaving 14 for content;
                    // the length byte counts both.
                    int chunk = MAX_FRAME_DATA - 2;
                    frame = new byte[4 + MAX_FRAME_DATA];
                    frame[1] = FRAME_CTRL_FRAG;
                    frame[3] = MAX_FRAME_DATA;
                    // Total of what is left, including this fragment's own 14 bytes.
                    frame[4] = (byte) remaining;
                    frame[5] = (byte) (remaining >> 8);
                    System.arraycopy(data, offset, frame, 6, chunk);
                    offset += chunk;
                } else {
                    frame = new byte[4 + remaining];
                    frame[3] = (byte) remaining;
                    System.arraycopy(data, offset, frame, 4, remaining);
                    offset += remaining;
                }
                frame[0] = frameType;
                frame[2] = (byte) sendSequence;
                // Masked so the counter wraps from 255 to 0 and fits the one-byte field.
                sendSequence = (sendSequence + 1) & 0xff;
                writeQueue.add(frame);
            } while (offset < data.length);
        }
        writeNext();
    }

    /**
     * Returns without sending while a write is outstanding or no write characteristic is known;
     * the frames stay queued until the next post or write confirmation calls it again.
     */
    private void writeNext() {
        byte[] frame;
        BluetoothGatt currentGatt;
        BluetoothGattCharacteristic characteristic;
        synchronized (writeQueue) {
            if (isWriting || writeQueue.isEmpty() || gatt == null || writeCharacteristic == null) {
                return;
            }
            frame = writeQueue.poll();
            // Copied under the lock so that a concurrent disconnect, which nulls the fields,
            // cannot change them mid-write; the write itself runs outside the lock.
            currentGatt = gatt;
            characteristic = writeCharacteristic;
            isWriting = true;
        }
        try {
            characteristic.setValue(frame);
            // The write confirmation (onCharacteristicWrite) may arrive before this call returns.
            if (!currentGatt.writeCharacteristic(characteristic)) {
                Timber.w("BluFi write failed");
                // A write that does not start gets no confirmation, so the slot is freed here;
                // this frame is dropped and the next one is tried.
                onWriteDone();
            }
        } catch (Throwable throwable) {
            Timber.w(throwable);
            onWriteDone();
        }
    }

    private void onWriteDone() {
        synchronized (writeQueue) {
            isWriting = false;
        }
        writeNext();
    }

    /**
     * Empties the queue and nulls gatt under the lock before closing, so a later state callback
     * for the old connection no longer matches gatt and does not report bleDisconnected.
     */
    public void disconnect() {
        BluetoothGatt oldGatt;
        synchronized (writeQueue) {
            writeQueue.clear();
            isWriting = false;
            oldGatt = gatt;
            gatt = null;
            writeCharacteristic = null;
        }
        if (oldGatt != null) {
            try {
                oldGatt.disconnect();
                oldGatt.close();
            } catch (Throwable throwable) {
                Timber.w(throwable);
            }
        }
    }

    private void onFrameReceived(byte[] frame) {
        // Frames shorter than the 4-byte header are ignored.
        if (frame == null || frame.length < 4) {
            return;
        }
        int type = frame[0] & 0x03;
        // The byte is masked to unsigned before the shift, so a type byte with the top bit set
        // gives a subtype up to 63 rather than a negative number.
        int subtype = (frame[0] & 0xff) >> 2;
        boolean isFragment = (frame[1] & FRAME_CTRL_FRAG) != 0;
        int sequence = frame[2] & 0xff;
        if (sequence != receiveSequence) {
            Timber.w("BluFi sequence %d, expected %d", sequence, receiveSequence);
        }
        receiveSequence = (sequence + 1) & 0xff;
        // The 2-byte total at the start of a fragment is skipped; the message length comes from
        // the collected bytes instead.
        int dataStart = isFragment ? 6 : 4;
        // Clamped to the bytes actually received, so a length byte larger than the frame cannot
        // read past its end.
        int dataEnd = Math.min(frame.length, 4 + (frame[3] & 0xff));
        if (dataEnd > dataStart) {
            receiveBuffer.write(frame, dataStart, dataEnd - dataStart);
        }
        if (isFragment) {
            return;
        }
        // All data since the previous complete message is handed on as one array.
        byte[] data = receiveBuffer.toByteArray();
        receiveBuffer.reset();
        if (type == TYPE_DATA) {
            onDataReceived(subtype, data);
        } else {
            Timber.d("BluFi control frame %d received", subtype);
        }
    }

    private void onDataReceived(int subtype, byte[] data) {
        // Read once, so the whole switch uses the same listener.
        BluFiListener currentListener = listener;
        if (currentListener == null) {
            return;
        }
        switch (subtype) {
            case DATA_WIFI_STATE:
                // While a configuration is pending, the state report is taken as its answer and is
                // not parsed.
                if (isConfiguringWiFi) {
                    isConfiguringWiFi = false;
                    currentListener.wifiConfigCallback();
                } else {
                    currentListener.statusCallback(parseStatus(data));
                }
                break;
            case DATA_VERSION:
                // The first two bytes, unsigned and joined by a dot: {1, 4} gives "1.4". A payload
                // shorter than two bytes gives an empty version.
                currentListener.versionCallback(new VersionResponse(data.length >= 2 ?
                        (data[0] & 0xff) + "." + (data[1] & 0xff) : ""));
                break;
            case DATA_WIFI_LIST:
                currentListener.wifiScanCallback(parseWiFiList(data));
                break;
            case DATA_ERROR:
                // Clears the pending configuration, so a later state report goes to
                // statusCallback.
                isConfiguringWiFi = false;
                Timber.w("BluFi error %d", data.length > 0 ? data[0] & 0xff : -1);
                currentListener.errorCallback();
                break;
            default:
                Timber.d("BluFi data frame %d ignored", subtype);
        }
    }

    /**
     * Op mode, station connection status (0 = connected), SoftAP connection count, then
     * (type, length, value) entries, of which the station SSID is read.
     */
    private StatusResponse parseStatus(byte[] data) {
        // A payload too short to hold the station status gives -1, which is reported as not
        // connected.
        int stationStatus = data.length > 1 ? data[1] & 0xff : -1;
        String stationSSID = null;
        // Entries begin after the three fixed bytes. Example: {1, 0, 0, 0x02, 3, 'a', 'b', 'c'}
        // gives connected with SSID "abc". An entry that would run past the end stops the scan,
        // and a later SSID entry replaces an earlier one.
        int index = 3;
        while (index + 1 < data.length) {
            int entryType = data[index] & 0xff;
            int length = data[index + 1] & 0xff;
            int start = index + 2;
            if (start + length > data.length) {
                break;
            }
            if (entryType == DATA_STA_SSID) {
                stationSSID = new String(data, start, length, StandardCharsets.UTF_8);
            }
            index = start + length;
        }
        return new StatusResponse(stationStatus == 0, stationSSID);
    }

    /**
     * Entries of: length (1 + SSID length), RSSI (signed), SSID.
     */
    private List<WiFiScanResult> parseWiFiList(byte[] data) {
        List<WiFiScanResult> results = new ArrayList<>();
        int index = 0;
        while (index < data.length) {
            int length = data[index] & 0xff;
            // A zero length, or an entry that would run past the end, stops the parse and keeps
            // the entries read so far.
            if (length < 1 || index + 1 + length > data.length) {
                break;
            }
            // The SSID starts after the RSSI byte and is length - 1 bytes long; the RSSI byte is
            // widened with its sign. Example: {4, 0xC4, 'a', 'b', 'c'} gives "abc" at -60, and
            // index moves on by 5.
            results.add(new WiFiScanResult(new String(data, index + 2, length - 1, StandardCharsets.UTF_8), data[index + 1]));
            index += 1 + length;
        }
        return results;
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // bleConnected is not reported here but later, once services are found and
            // notifications are on.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Timber.d("BluFi GATT connected");
                gatt = bluetoothGatt;
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                Timber.d("BluFi GATT disconnected, status = %d", status);
                // Only the current connection is torn down through disconnect and reported; a
                // stale one is just closed.
                boolean isCurrent = bluetoothGatt == gatt;
                if (isCurrent) {
                    disconnect();
                } else {
                    bluetoothGatt.close();
                }
                if (isCurrent && listener != null) {
                    listener.bleDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notifyCharacteristic = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
            // The service and both characteristics are all required; otherwise errorCallback is
            // called and the connection is dropped.
            if (status != BluetoothGatt.GATT_SUCCESS || notifyCharacteristic == null || characteristic == null) {
                Timber.w("BluFi service not found, status = %d", status);
                if (listener != null) {
                    listener.errorCallback();
                }
                disconnect();
                return;
            }
            synchronized (writeQueue) {
                // Set under the lock because writeNext reads it there; frames can go out only from
                // this point on.
                writeCharacteristic = characteristic;
            }
            bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            // Without the descriptor there is no write to wait for, so the session is ready at
            // once.
            if (descriptor == null) {
                onReady();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            // Only this descriptor's write confirmation leads to onReady.
            if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
                onReady();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed status is only logged; the slot is freed either way so the queue keeps
            // moving.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Timber.w("BluFi write status %d", status);
            }
            onWriteDone();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Only notifications from the notify characteristic are handled as BluFi frames.
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onFrameReceived(value);
            }
        }

        // Before API 33 only this form is called.
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // Reads the value from the characteristic and passes it to the three-argument form.
            onCharacteristicChanged(bluetoothGatt, characteristic, characteristic.getValue());
        }

        /**
         * Notifications are on: the listener asks for the status, and the version is asked after it.
         */
        private void onReady() {
            Timber.d("BluFi ready");
            if (listener != null) {
                listener.bleConnected();
            }
            // Like every post, this runs writeNext, which also sends any frames queued before
            // writeCharacteristic was set.
            postFrame(TYPE_CONTROL, CTRL_GET_VERSION, new byte[0]);
        }
    }

    /**
     * Firmware version from a DATA_VERSION message, or an empty string when the message had fewer
     * than two bytes.
     */
    public static class VersionResponse {
        private final String version;

        VersionResponse(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Parsed DATA_WIFI_STATE report: whether the station status byte was 0, and the last station
     * SSID entry, or null when there was none.
     */
    public static class StatusResponse {
        private final boolean stationConnectWifi;
        private final String stationSSID;

        StatusResponse(boolean stationConnectWifi, String stationSSID) {
            this.stationConnectWifi = stationConnectWifi;
            this.stationSSID = stationSSID;
        }

        public boolean isStationConnectWifi() {
            return stationConnectWifi;
        }

        public String getStationSSID() {
            return stationSSID;
        }
    }

    /**
     * One network from a DATA_WIFI_LIST message; rssi is the signed byte as sent.
     */
    public static class WiFiScanResult {
        private final String ssid;
        private final int rssi;

        WiFiScanResult(String ssid, int rssi) {
            this.ssid = ssid;
            this.rssi = rssi;
        }

        public String getSsid() {
            return ssid;
        }

        public int getRssi() {
            return rssi;
        }
    }
}
