/*
 * Sets up the app once per activity creation and keeps it reacting to notifications. onCreate
 * initialises Application first, then plants logging only if none is planted, then starts the API
 * handler, data, network monitoring and the socket for a cached toy. It also registers the
 * Bluetooth receiver and three observers, all released in onDestroy. Permission results and toy
 * disconnections both pass through two steps: requestLocationPermission either posts the result at
 * once or waits for onRequestPermissionsResult, and a disconnection only schedules
 * checkToyDisconnection, which decides after a delay.
 */
package com.gamebud.talkingtom;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draletix.ObservationCenter;
import com.draletix.UserDefaults;
import com.draletix.android.Application;
import com.draletix.backend.api.SmartToyApiHandler;
import com.draletix.mobile.activity.MobileActivity;
import com.draletix.mobile.managers.AppManager;
import com.draletix.mobile.managers.DataManager;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.BatteryChargeFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.StartPairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.UpdateToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.AgeFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TimeZoneFragment;
import com.draletix.mobile.ui.vg1.fragment.splash.SplashFragment;
import com.draletix.mobile.utils.Const;
import com.draletix.mobile.utils.JsonUtil;
import com.draletix.util.ThreadUtil;
import com.draletix.wifi.NetworkManager;

import timber.log.Timber;

/**
 * The launcher. It sets up the app's singletons, reconnects a cached toy, shows the splash screens
 * and then the first screen chosen by navigateToNextScreen. It also turns system events
 * (permission result, Bluetooth on, connectivity) into notifications and reacts to update starts
 * and toy disconnections.
 */
public class MainActivity extends MobileActivity implements ObservationCenter.ObserverListener {

    /**
     * Used both as the logcat tag of the exception logger below and as the tag handed to
     * initLogger.
     */
    private static final String TAG = "TalkingTom";
    /**
     * Matches requestPermissions in requestLocationPermission to onRequestPermissionsResult;
     * results for other codes are ignored there.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Set once the toy has been seen on the socket; a disconnection only leads back to pairing
     * after that, so the pairing and Wi-Fi screens are not interrupted while the toy is still
     * offline.
     */
    private boolean wasToyConnected;
    /**
     * True while a delayed checkToyDisconnection is posted, so a burst of disconnection
     * notifications schedules only one check; the check clears it as its first step.
     */
    private boolean isDisconnectionCheckPending;

    /**
     * Posts BLE_ENABLED_NOTIFICATION only when the adapter reaches STATE_ON; turning-on,
     * turning-off and off states are ignored.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ERROR default means an intent without the state extra never counts as STATE_ON.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                ObservationCenter.INSTANCE.notifyObservers(Const.BLE_ENABLED_NOTIFICATION);
            }
        }
    };

    //========================================================================================================================
    //----------------------------------------------------------- Over rides ---------------------------------------------//
    //========================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The exception logger only writes to logcat: the Timber trees call it, so it must not log
        // through Timber.
        Application.INSTANCE.initialize(getApplicationContext(),
                throwable -> Log.e(TAG, "Exception", throwable), Application.SMART_TOY_PARENT);
        // Each planted tree repeats every line, so a recreated activity plants none.
        if (Timber.treeCount() == 0) {
            Application.INSTANCE.initLogger(TAG, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        JsonUtil.init();
        // Credentials, server URL and socket port all come from string resources.
        SmartToyApiHandler.INSTANCE.init(getString(R.string.api_user), getString(R.string.api_password),
                getString(R.string.server_url), getString(R.string.socket_port));
        DataManager.INSTANCE.loadData();
        // Each connectivity result is rebroadcast as INTERNET_NOTIFICATION carrying the
        // ConnectivityChanged object; on a recreated activity, start replaces the earlier receiver
        // and listener instead of adding a second.
        NetworkManager.INSTANCE.start(getApplicationContext(), connectivityChanged ->
                ObservationCenter.INSTANCE.notifyObservers(Const.INTERNET_NOTIFICATION, connectivityChanged));

        // The cached toy's local profile is set before the socket connects for it.
        ToysManager.INSTANCE.setLocalProfileForCachedToy();
        if (ToysManager.INSTANCE.isToyCached()) {
            // The socket reuses the socket ID and API token stored earlier, and is only opened
            // when a toy is cached.
            AppManager.INSTANCE.connectSocketIO(UserDefaults.getString(Application.SOCKET_ID),
                    UserDefaults.getString(Application.API_TOKEN));
        }

        // Paired with the unregister in onDestroy.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // All three are handled in handleNotification and removed in onDestroy, so a destroyed
        // activity is no longer notified.
        ObservationCenter.INSTANCE.addObserver(Const.UPDATE_STARTED_NOTIFICATION, this);
        ObservationCenter.INSTANCE.addObserver(Const.TOY_CONNECTED_NOTIFICATION, this);
        ObservationCenter.INSTANCE.addObserver(Const.TOY_DISCONNECTED_NOTIFICATION, this);

        SplashFragment splashFragment = SplashFragment.newInstance();
        replaceRootFragment(splashFragment, splashFragment.defineUniqueKey(), 0);
    }

    @Override
    protected void onDestroy() {
        ObservationCenter.INSTANCE.removeObserver(Const.UPDATE_STARTED_NOTIFICATION, this);
        ObservationCenter.INSTANCE.removeObserver(Const.TOY_CONNECTED_NOTIFICATION, this);
        ObservationCenter.INSTANCE.removeObserver(Const.TOY_DISCONNECTED_NOTIFICATION, this);
        // Unregistering a receiver that is not registered throws; that is logged, and
        // super.onDestroy still runs.
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, as for a cancelled request, counts as denied; otherwise every
            // entry must be granted, e.g. [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Same notification and Boolean payload as the already-granted path in
            // requestLocationPermission, so listeners handle both alike.
            ObservationCenter.INSTANCE.notifyObservers(Const.LOCATION_PERMISSION_NOTIFICATION, granted);
        }
    }

    @Override
    public void handleNotification(String observerKey, Object... args) {
        // A failure while handling one notification is logged here instead of reaching the code
        // that posted it.
        try {
            if (Const.UPDATE_STARTED_NOTIFICATION.equals(observerKey)) {
                // The dashboard may already have opened the update screen itself.
                if (!isTopFragment(UpdateToyFragment.newInstanceTag())) {
                    UpdateToyFragment fragment = UpdateToyFragment.newInstance();
                    replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
                }
            } else if (Const.TOY_CONNECTED_NOTIFICATION.equals(observerKey)) {
                wasToyConnected = true;
            } else if (Const.TOY_DISCONNECTED_NOTIFICATION.equals(observerKey)) {
                // Requires a toy seen on the socket since the last return to pairing, no check
                // already waiting, and disconnections allowed. Example: a first disconnection
                // posts a check; a second one before the check runs is ignored.
                if (wasToyConnected && !isDisconnectionCheckPending && ToysManager.INSTANCE.shouldAllowDisconnections()) {
                    isDisconnectionCheckPending = true;
                    // The delay gives the toy time to reconnect; the check reads the connection
                    // state again instead of trusting this notification.
                    ThreadUtil.runOnMainThreadWithDelay(this::checkToyDisconnection, Const.TOY_DISCONNECTION_DELAY);
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    //========================================================================================================================
    //----------------------------------------------------------- Functions ---------------------------------------------//
    //========================================================================================================================

    /**
     * Terms not accepted: battery screen. Toy not connected: pairing. Otherwise the onboarding step
     * kept in the profile picks time zone, age or the dashboard.
     */
    public void navigateToNextScreen() {
        // The order matters: terms come before pairing, and pairing before the onboarding steps,
        // so an unpaired toy never reaches the profile screens.
        if (!UserDefaults.getBoolean(Const.KEY_HAS_ACCEPTED_TERMS)) {
            BatteryChargeFragment fragment = BatteryChargeFragment.newInstance();
            replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
        } else if (!ToysManager.INSTANCE.isToyConnected()) {
            StartPairingToyFragment fragment = StartPairingToyFragment.newInstance();
            replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
        } else {
            // The stored step is compared against the screen thresholds in order, and the first
            // threshold it does not exceed picks the screen.
            int onBoardingStep = ToysManager.INSTANCE.getIntValueFromProfileJson(Const.KEY_ON_BOARDING_STEP);
            if (onBoardingStep <= Const.TIMEZONE_SCREEN) {
                // The screen's own value is written back before it is shown, so the profile
                // records the step now being displayed.
                ToysManager.INSTANCE.updateProfileJson(Const.KEY_ON_BOARDING_STEP, String.valueOf(Const.TIMEZONE_SCREEN));
                TimeZoneFragment fragment = TimeZoneFragment.newInstance(true, false);
                replaceRootFragment(fragment, fragment.defineUniqueKey(), 3);
            } else if (onBoardingStep <= Const.AGE_SCREEN) {
                ToysManager.INSTANCE.updateProfileJson(Const.KEY_ON_BOARDING_STEP, String.valueOf(Const.AGE_SCREEN));
                AgeFragment fragment = AgeFragment.newInstance(true);
                replaceRootFragment(fragment, fragment.defineUniqueKey(), 3);
            } else {
                DashboardFragment fragment = DashboardFragment.newInstance();
                replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
            }
        }
    }

    /**
     * Location (and, from Android 12, Bluetooth scan/connect) for the BLE scan. The result is
     * posted as LOCATION_PERMISSION_NOTIFICATION with a Boolean.
     */
    public void requestLocationPermission() {
        // From Android 12 (API level S) the Bluetooth scan and connect permissions are requested
        // together with fine location; older versions need only fine location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // Any single missing permission makes the whole array be requested again.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Already granted: listeners are notified at once, with no dialog.
            ObservationCenter.INSTANCE.notifyObservers(Const.LOCATION_PERMISSION_NOTIFICATION, true);
        } else {
            // The answer arrives in onRequestPermissionsResult under the same request code.
            ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    private void checkToyDisconnection() {
        // Cleared before the early return, so a later disconnection can still schedule a new
        // check.
        isDisconnectionCheckPending = false;
        // The posted runnable can fire after the activity is finishing or destroyed; no fragment
        // is replaced then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Both conditions are read again because either can change during the delay.
        if (!ToysManager.INSTANCE.isToyConnected() && ToysManager.INSTANCE.shouldAllowDisconnections()) {
            Timber.d("Toy still disconnected, back to pairing");
            // Reset so that the next disconnection leads back to pairing only after the toy has
            // been seen connected again.
            wasToyConnected = false;
            StartPairingToyFragment fragment = StartPairingToyFragment.newInstance();
            replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
        }
    }
}
