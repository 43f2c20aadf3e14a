/*
 * Runs the waiting step of toy pairing: it may start a BLE scan, plays a waiting animation, and
 * picks the next screen from connection events posted through ObservationCenter. The arguments
 * bundle says whether a scan was requested. initView reads it and starts a scan when no toy is
 * cached or a scan was asked for. handleNotification sends BLE-connected, timeout and
 * toy-connection events to the paired, failed, Wi-Fi or next screens. mainThreadHandler holds a
 * delayed switch to the Wi-Fi list, which later toy events or view destruction cancel.
 * addObservers and removeObservers register and drop the five event keys together.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.gamebud.talkingtom.MainActivity;
import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.BleMessenger;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.WifiNetworksFragment;
import com.draletix.mobile.utils.Const;
import com.draletix.mobile.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import timber.log.Timber;

public class PairingToyFragment extends BaseFragment implements ObservationCenter.ObserverListener, View.OnClickListener {

    private static final String START_BLE_SCAN_KEY = "START_BLE_SCAN_KEY";
    /**
     * Delay in milliseconds (30 seconds) before falling back to the Wi-Fi list after a set-up toy
     * connects over BLE. A toy-connected or toy-info event arriving within that time cancels the
     * fallback.
     */
    private static final int WAIT_FOR_SOCKET_AFTER_BLE = 30_000;

    private AppCompatImageView talkingTomImage;
    private AppCompatTextView infoButton;
    private AppCompatTextView turnOnLabel;
    private AVLoadingIndicatorView activityIndicator;
    /**
     * True when the arguments requested a scan or when this instance started one. It keeps a
     * connection-failed event from starting a second scan.
     */
    private boolean scanBLEOnStart;
    /**
     * Main-looper handler used only for the delayed Wi-Fi switch, so clearing all its callbacks
     * cancels exactly that switch.
     */
    private Handler mainThreadHandler;

    public static PairingToyFragment newInstance(boolean scanBLEOnStart) {
        final PairingToyFragment fragment = new PairingToyFragment();
        final Bundle args = new Bundle();
        args.putBoolean(START_BLE_SCAN_KEY, scanBLEOnStart);
        fragment.setArguments(args);
        return fragment;
    }

    public static String newInstanceTag() {
        return PairingToyFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_pairing_toy, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();
        extractBundleData();
        // Scan when there is no cached toy to reconnect to, or when the caller asked for a fresh
        // scan.
        if (!ToysManager.INSTANCE.isToyCached() || scanBLEOnStart) {
            startBLEScan();
        }
        mainThreadHandler = new Handler(Looper.getMainLooper());

        infoButton = mainView.findViewById(R.id.infoButton);
        turnOnLabel = mainView.findViewById(R.id.turnOnLabel);
        activityIndicator = mainView.findViewById(R.id.activityIndicator);
        infoButton.setOnClickListener(this);
        talkingTomImage = mainView.findViewById(R.id.talkingTomImage);
        // Glide plays the waiting animation into the image view, and the load is bound to this
        // fragment's lifecycle.
        Glide.with(this).load(R.drawable.vg1_tom_waiting_anim).into(talkingTomImage);
    }

    /**
     * Without arguments, scanBLEOnStart keeps its current value, which is false for a new
     * instance. A missing key also reads as false.
     */
    public void extractBundleData() {
        final Bundle args = getArguments();
        if (args != null) {
            scanBLEOnStart = args.getBoolean(START_BLE_SCAN_KEY);
        }
    }

    private void startBLEScan() {
        BleMessenger.INSTANCE.scan();
        // Recording the scan here stops a later connection-failed event from starting a duplicate.
        scanBLEOnStart = true;
    }

    @Override
    protected void addObservers() {
        ObservationCenter.INSTANCE.addObserver("BLE_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("BLE_TIMEOUT_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTION_FAILED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_INFO_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver("BLE_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("BLE_TIMEOUT_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTION_FAILED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_INFO_NOTIFICATION", this);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void handleNotification(@NonNull String observerKey, @Nullable Object... data) {
        try {
            if ("BLE_CONNECTED_NOTIFICATION".equals(observerKey)) {
                // The payload at index 1 is read as the device address. An empty payload skips the
                // set-up-toy checks and falls through to the paired screen.
                if (!Util.isEmpty(data)) {
                    final String address = (String) data[1];
                    final int onBoardingStep = ToysManager.INSTANCE.getIntValueFromProfileJson("ON_BOARDING_STEP");
                    // Only an event with an address, for a toy whose stored onboarding step equals
                    // SETUP_COMPLETE, takes this shortcut. Every other case reaches
                    // ToyPairedFragment.
                    if (!Util.isEmpty(address) && onBoardingStep == Const.SETUP_COMPLETE) {
                        // If the toy is not connected yet, the Wi-Fi list is shown only after the
                        // delay. If it is already connected, the flow jumps straight to the next
                        // screen.
                        if (!ToysManager.INSTANCE.isToyConnected()) {
                            Timber.d("Start show wifi fragment runnable");
                            mainThreadHandler.postDelayed(() -> {
                                WifiNetworksFragment nextFragment = WifiNetworksFragment.newInstance(false);
                                getBaseActivity().replaceRootFragment(nextFragment, nextFragment.defineUniqueKey(), 2);
                            }, WAIT_FOR_SOCKET_AFTER_BLE);
                        } else {
                            ((MainActivity) getBaseActivity()).navigateToNextScreen();
                        }
                        // Returning here keeps an already set-up toy from also being sent to the
                        // paired screen.
                        return;
                    }
                }

                ToyPairedFragment nextFragment = ToyPairedFragment.newInstance();
                getBaseActivity().replaceRootFragment(nextFragment, nextFragment.defineUniqueKey(), 2);
            } else if ("BLE_TIMEOUT_NOTIFICATION".equals(observerKey)) {
                ToyPairingFailedFragment nextFragment = ToyPairingFailedFragment.newInstance();
                getBaseActivity().replaceRootFragment(nextFragment, nextFragment.defineUniqueKey(), 2);
            } else if ("TOY_CONNECTION_FAILED_NOTIFICATION".equals(observerKey)) {
                // A failed toy connection starts a scan only if none was started or requested
                // before.
                if (!scanBLEOnStart) {
                    startBLEScan();
                }
            } else if ("TOY_CONNECTED_NOTIFICATION".equals(observerKey) ||
                    "TOY_INFO_NOTIFICATION".equals(observerKey)) {
                Timber.d("Remove show wifi fragment runnable");
                // Clearing the handler cancels the pending Wi-Fi switch, because the toy reported
                // in before the delay ran out.
                mainThreadHandler.removeCallbacksAndMessages(null);
                ((MainActivity) getBaseActivity()).navigateToNextScreen();
            }
        } catch (Exception exc) {
            // Any failure, such as a wrong payload type or a payload shorter than two items, is
            // logged and the event is ignored.
            Timber.w(exc);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v == infoButton) {
            // Distance from the info button's center to the parent's right edge. For example, a
            // width of 1080, a button right edge of 1040 and a button width of 80 give 1080 - 1040
            // + 40 = 80.
            final int marginRight = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.check_toy_charged_info), marginRight), 5);
        }
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks are removed first so the delayed switch cannot run after the view is
        // gone.
        mainThreadHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
