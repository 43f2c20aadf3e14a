package com.gamebud.talkingtom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.BleMessenger;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.utils.Const;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import standin.Toy;
import standin.ToyBluFi;

/**
 * The host's part of the toy's Bluetooth link under Robolectric (JUnit rule): the user's answers
 * to the permission request and the Bluetooth switch, the toy's advertisement delivered to the
 * app's scan, and the shadow GATT glue that carries the app's BluFi frames to standin.ToyBluFi and
 * its answers back as notifications, posted to the main looper. The BLE scan and its timeout are
 * stopped after each test, and the toy's disconnections count again.
 */
public class ToyRadio extends ExternalResource {

    private static final UUID SERVICE = uuid(0xffff), WRITE = uuid(0xff01), NOTIFY = uuid(0xff02), CONFIG = uuid(0x2902);

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private Toy toy;

    @Override
    protected void before() {
        forgetObservers();
    }

    @Override
    protected void after() {
        BleMessenger.INSTANCE.disconnect();
        // The Wi-Fi and update screens leave it set in the app's singleton.
        ToysManager.INSTANCE.setShouldIgnoreDisconnections(false);
        forgetObservers();
    }

    /**
     * Activities of earlier tests stay alive in the JVM and keep observing the app's notifications
     * (e.g. a dashboard that reacts to this test's toy); a test starts and ends without them.
     */
    private static void forgetObservers() {
        try {
            for (Field field : Const.class.getFields()) {
                if (field.getName().endsWith("_NOTIFICATION")) {
                    ObservationCenter.INSTANCE.removeObserver((String) field.get(null), null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The toy switched on nearby under the given Bluetooth name. */
    public ToyRadio toy(Toy toy, String bleName) {
        this.toy = toy;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(toy.getMac());
        shadowOf(device).setName(bleName);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The user grants what the app last asked for. */
    public static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Permissions granted and Bluetooth on before the app asks. */
    public static void ready() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** The system reports the adapter on, as it does after enable(). */
    public static void bluetoothTurnedOn() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /** The toy's advertisement reaches every running scan. */
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[5 + name.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1);
        adv[4] = 0x09;
        System.arraycopy(name, 0, adv, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A new GATT connection: the toy's BluFi service, a fresh BluFi exchange, then connected. */
    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        ToyBluFi bluFi = new ToyBluFi(toy);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                for (byte[] answer : bluFi.receive(shadow.getLatestWrittenBytes())) {
                    main.post(() -> app.onCharacteristicChanged(g, notify, answer));
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }
}
