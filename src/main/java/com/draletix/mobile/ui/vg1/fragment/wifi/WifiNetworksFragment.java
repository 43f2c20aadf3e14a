/*
 * Lists the WiFi networks the toy has cached and lets the user send one of them, or a manually
 * entered one, to the toy as its WiFi setting. setupNetworksRecycler reads the toy's cached scan
 * map and current WiFi name into availableNetworks and connectedNetwork. It then builds a
 * connected section, only while the toy is connected, and an available section. Choosing a network
 * opens a password or manual-entry screen whose callback calls connectNetwork, which sends the
 * credentials, starts a timeout and clears the connected state. Scan-result and toy connected/info
 * notifications cancel the timeout and rebuild the list, and the next button routes onboarding by
 * the stored step.
 */
package com.draletix.mobile.ui.vg1.fragment.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.UserDefaults;
import com.draletix.mobile.managers.BleMessenger;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.PairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.AgeFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TimeZoneFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.mobile.utils.Const;
import com.draletix.mobile.utils.Util;
import com.draletix.socketio.OP;
import com.draletix.util.Utils;
import com.draletix.wifi.WifiNetwork;
import com.wang.avi.AVLoadingIndicatorView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the listener for both network sections, for ObservationCenter notifications and for its
 * own button clicks.
 */
public class WifiNetworksFragment extends BaseFragment implements NetworkSection.NetworkSectionListener,
        ObservationCenter.ObserverListener, View.OnClickListener {

    private AppCompatImageView wifiImage;
    private RecyclerView networksRecyclerView;
    private AppCompatTextView infoButton;
    private AVLoadingIndicatorView networkLoadingIndicator;
    private BackButtonLight backButton;
    private AppCompatImageView talkingTomImage;
    private AppCompatButton nextButton;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Set from the toy's reported WiFi name in setCachedWiFiList and cleared in connectNetwork; it
     * is shown or returned only while the toy is connected.
     */
    private WifiNetwork connectedNetwork;
    /**
     * The manually entered network, restored from UserDefaults; its fields are overwritten in
     * place on each manual entry and then stored again.
     */
    private WifiNetwork otherNetwork;
    /**
     * The network whose credentials were last sent; sections read it through
     * getConnectingWifiNetwork, and it is cleared by the timeout or by a connect/info
     * notification.
     */
    private WifiNetwork connectingNetwork;
    /**
     * Chooses settings mode, which requests a fresh scan, shows a back button, hides the next
     * button and always configures through ToysManager.
     */
    private boolean isFromSettings;
    /**
     * Replaced only when the cached map is non-empty, so an empty cache keeps the previous list.
     */
    private ArrayList<WifiNetwork> availableNetworks;
    /**
     * Bound to the main looper, so the timeout runnable touches views on the UI thread.
     */
    private Handler connectionTimeoutHandler;
    /**
     * Runs Const.NETWORK_CONNECTION_TIMEOUT after connectNetwork unless a connect/info
     * notification or onDestroyView cancels it first.
     */
    Runnable connectionTimeout = new Runnable() {
        @Override
        public void run() {

            // In settings mode a timeout shows the reconnect message and makes the pairing screen
            // the new root.
            if (isFromSettings) {

                Util.showOkDialog(getContext(), getString(R.string.ERROR), getString(R.string.wifi_connection_reconnect_msg));
                PairingToyFragment fragment = PairingToyFragment.newInstance(true);
                getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);

            } else {

                // In onboarding the user stays here; clearing connectingNetwork before rebuilding
                // means the sections no longer see a network in progress.
                connectingNetwork = null;
                setupNetworksRecycler();

                Util.showOkDialog(getContext(), getString(R.string.ERROR), getString(R.string.wifi_connection_failed_msg));
            }
        }
    };

    /**
     * The flag goes both on the field and into the arguments, so a fragment re-created from its
     * arguments gets it back through extractBundleData.
     */
    public static WifiNetworksFragment newInstance(boolean isFromSettings) {

        WifiNetworksFragment fragment = new WifiNetworksFragment();
        fragment.setFromSettings(isFromSettings);

        Bundle args = new Bundle();
        args.putBoolean("IS_FROM_SETTINGS", isFromSettings);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Without arguments the field keeps whatever setFromSettings stored.
     */
    public void extractBundleData() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isFromSettings = bundle.getBoolean("IS_FROM_SETTINGS");
        }
    }

    public static String newInstanceTag() {
        return WifiNetworksFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.vg1_wifi_networks, container, false);

        // Must run before initView, which branches on isFromSettings.
        extractBundleData();
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        wifiImage = mainView.findViewById(R.id.wifiImage);
        networksRecyclerView = mainView.findViewById(R.id.networksRecyclerView);
        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);
        networkLoadingIndicator = mainView.findViewById(R.id.networkLoadingIndicator);
        talkingTomImage = mainView.findViewById(R.id.talkingTomImage);
        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        connectionTimeoutHandler = new Handler(Looper.getMainLooper());

        // Restores the last manual entry; a blank placeholder is created when none is stored, so
        // onOtherNetworkEntered always has an object to fill.
        otherNetwork = UserDefaults.getObjectValueForType("OTHER_NETWORK", WifiNetwork.class);

        if (otherNetwork == null) {
            otherNetwork = new WifiNetwork("", "", "", "1");
        }

        // Settings mode swaps the header image for a text version 20sdp high, shows the back
        // button and the spinner, and asks the toy for a new scan.
        if (isFromSettings) {

            backButton = mainView.findViewById(R.id.backButton);

            wifiImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vg1_wifi_text));

            ConstraintLayout.LayoutParams wifiImageLayoutParams = (ConstraintLayout.LayoutParams) wifiImage.getLayoutParams();
            wifiImageLayoutParams.height = (int) getResources().getDimension(com.intuit.sdp.R.dimen._20sdp);
            wifiImage.setLayoutParams(wifiImageLayoutParams);

            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);

            networkLoadingIndicator.setVisibility(View.VISIBLE);

            // ask the toy to scan for WiFi networks
            ToysManager.INSTANCE.postMessageOnSocket(OP.GET_WIFI_LIST);

        } else if (ToysManager.INSTANCE.getToy().getCachedWiFiNetworks() == null) {
            networkLoadingIndicator.setVisibility(View.VISIBLE);
        }

        // The first list comes from whatever the toy has cached.
        setupNetworksRecycler();
    }

    @Override
    protected void addObservers() {
        ObservationCenter.INSTANCE.addObserver("WIFI_SCAN_RESULTS_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_INFO_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver("WIFI_SCAN_RESULTS_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_INFO_NOTIFICATION", this);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so each call reflects
     * the current cache and connection state.
     */
    private void setupNetworksRecycler() {

        fetchAvailableNetworks();

        sectionedAdapter = new SectionedRecyclerViewAdapter();

        ArrayList<WifiNetwork> dataList = new ArrayList<>();
        String activeNetworkName = null;

        // With no cached networks only an empty available section is added.
        if (!Utils.isEmpty(availableNetworks)) {

            // Example: toy WiFi "Home", cache {Home, Cafe}, toy connected, so the connected
            // section holds Home and the available section holds Cafe.
            if (connectedNetwork != null && ToysManager.INSTANCE.isToyConnected()) {

                activeNetworkName = connectedNetwork.SSID;

                dataList.add(connectedNetwork);

                NetworkSection connectedNetworksSection = new NetworkSection(
                        NetworkSection.CONNECTED_NETWORK_SECTION,
                        getString(R.string.connected_networks),
                        dataList, this);
                sectionedAdapter.addSection(connectedNetworksSection);
                // A fresh list stops the available section from sharing the connected section's
                // list.
                dataList = new ArrayList<>();
            }

            try {
                // Sorts ascending by the natural order of signalStrength; any exception is logged
                // and the list keeps its current order.
                Collections.sort(availableNetworks, (a, b) -> a.signalStrength.compareTo(b.signalStrength));
            } catch (Exception e) {
                Timber.d(e);
            }

            for (WifiNetwork network : availableNetworks) {
                // Skips the entry shown as connected; when activeNetworkName is null nothing is
                // skipped.
                if (!network.SSID.equals(activeNetworkName)) {
                    dataList.add(network);
                }
            }
        }

        NetworkSection availableNetworksSection = new NetworkSection(
                NetworkSection.AVAILABLE_NETWORK_SECTION,
                getString(R.string.available_networks),
                dataList, this);
        sectionedAdapter.addSection(availableNetworksSection);

        updateNextButton(isFromSettings);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        networksRecyclerView.setLayoutManager(layoutManager);
        networksRecyclerView.setAdapter(sectionedAdapter);
    }

    /**
     * Settings mode hides both views; in onboarding the next button replaces the image only once
     * the toy is connected and a connected network is known.
     */
    private void updateNextButton(boolean isFromSettings) {

        if (isFromSettings) {

            nextButton.setVisibility(View.GONE);
            talkingTomImage.setVisibility(View.GONE);

        } else {

            if (connectedNetwork != null && ToysManager.INSTANCE.isToyConnected()) {

                nextButton.setVisibility(View.VISIBLE);
                talkingTomImage.setVisibility(View.GONE);

            } else {

                nextButton.setVisibility(View.GONE);
                talkingTomImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchAvailableNetworks() {

        String connectedNetworkName = ToysManager.INSTANCE.getToy().getWifi();
        Map<String, WifiNetwork> cachedWiFiNetworksMap = ToysManager.INSTANCE.getToy().getCachedWiFiNetworks();
        setCachedWiFiList(cachedWiFiNetworksMap, connectedNetworkName);
    }

    private void setCachedWiFiList(Map<String, WifiNetwork> wifiNetworks, String connectedNetworkName) {

        if (!Util.isEmpty(wifiNetworks)) {

            availableNetworks = new ArrayList<>(wifiNetworks.values());

            if (!Util.isEmpty(connectedNetworkName)) {
                connectedNetwork = wifiNetworks.get(connectedNetworkName);
                if (connectedNetwork == null) {
                    connectedNetwork = new WifiNetwork(connectedNetworkName, null,
                            null, "1");
                    availableNetworks.add(connectedNetwork);
                }
            }
        }
    }

    /**
     * Opens the password overlay; only its callback marks the network as connecting and sends the
     * credentials.
     */
    @Override
    public void onNetworkSelected(Section section, WifiNetwork wifiNetwork, int adapterPosition) {

        WifiPasswordFragment fragment = WifiPasswordFragment.newInstance();
        fragment.setPasswordListener(passwordString -> {

            connectingNetwork = wifiNetwork;
            connectNetwork(wifiNetwork.SSID, passwordString);
        });

        getBaseActivity().addFragment(fragment, 1);
    }

    /**
     * The manual entry is stored before connecting, so initView restores it next time this screen
     * opens.
     */
    @Override
    public void onOtherNetworkSelected(Section section, WifiNetwork network, int adapterPosition) {

        OtherNetworkFragment fragment = OtherNetworkFragment.newInstance();
        fragment.setOtherNetworkListener(new OtherNetworkFragment.OtherNetworkListener() {
            @Override
            public void onOtherNetworkEntered(String ssid, String password, String capabilities) {

                otherNetwork.SSID = ssid;
                otherNetwork.password = password;
                otherNetwork.capabilities = capabilities;

                UserDefaults.setObjectValue("OTHER_NETWORK", otherNetwork, WifiNetwork.class);

                connectingNetwork = otherNetwork;

                connectNetwork(otherNetwork.SSID, password);
            }
        });

        getBaseActivity().addFragment(fragment, 1);
    }

    private void connectNetwork(String networkName, String passwordString) {

        // Disconnections are ignored until a connect/info notification turns this back off.
        ToysManager.INSTANCE.setShouldIgnoreDisconnections(true);

        configureWiFi(networkName, passwordString);

        // Removing first leaves at most one pending timeout when the user retries.
        connectionTimeoutHandler.removeCallbacks(connectionTimeout);
        connectionTimeoutHandler.postDelayed(connectionTimeout, Const.NETWORK_CONNECTION_TIMEOUT);

        // Clearing both the field and the toy's WiFi name makes the rebuilt list show no connected
        // section, because fetchAvailableNetworks now reads a null name.
        connectedNetwork = null;
        ToysManager.INSTANCE.getToy().setWifi(null);

        setupNetworksRecycler();
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending timeout so it cannot show dialogs or navigate after the view is gone.
        connectionTimeoutHandler.removeCallbacks(connectionTimeout);
        super.onDestroyView();
    }

    private void configureWiFi(String networkName, String passwordString) {

        // BLE is used only in onboarding while the toy is not connected; otherwise ToysManager
        // sends the settings, and the next button is hidden first.
        if (!isFromSettings && !ToysManager.INSTANCE.isToyConnected()) {

            BleMessenger.INSTANCE.configureWiFi(networkName, passwordString);

        } else {

            updateNextButton(true);
            ToysManager.INSTANCE.configureWiFi(networkName, passwordString);
        }
    }

    @Override
    public WifiNetwork getConnectingWifiNetwork() {
        return connectingNetwork;
    }

    /**
     * Returns null while the toy is not connected, matching the connected section built in
     * setupNetworksRecycler.
     */
    @Override
    public WifiNetwork getConnectedWifiNetwork() {

        WifiNetwork returnNetwork = null;

        if (ToysManager.INSTANCE.isToyConnected()) {
            returnNetwork = connectedNetwork;
        }
        return returnNetwork;
    }

    @Override
    public WifiNetwork getOtherWifiNetwork() {
        return otherNetwork;
    }

    @Override
    public String defineUniqueKey() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void handleNotification(String key, Object... data) {

        try {

            if ("WIFI_SCAN_RESULTS_NOTIFICATION".equals(key)
                    || "BLE_ERROR_NOTIFICATION".equals(key)
                    || "TOY_CONNECTED_NOTIFICATION".equals(key)
                    || "TOY_INFO_NOTIFICATION".equals(key)) {

                // Scan results hide the spinner and unregister, so later scan results no longer
                // reach this handler.
                if ("WIFI_SCAN_RESULTS_NOTIFICATION".equals(key)) {

                    networkLoadingIndicator.setVisibility(View.GONE);
                    ObservationCenter.INSTANCE.removeObserver("WIFI_SCAN_RESULTS_NOTIFICATION", this);
                }

                // A connect or info notification ends the attempt: no network is in progress, the
                // timeout is cancelled and disconnection handling is back on.
                if ("TOY_CONNECTED_NOTIFICATION".equals(key) ||
                        "TOY_INFO_NOTIFICATION".equals(key)) {

                    connectingNetwork = null;
                    connectionTimeoutHandler.removeCallbacks(connectionTimeout);

                    ToysManager.INSTANCE.setShouldIgnoreDisconnections(false);
                }

                setupNetworksRecycler();
            }

        } catch (Exception e) {
            // Any exception while handling is logged and otherwise ignored.
            Timber.w(e);
        }
    }

    public void setFromSettings(boolean isFromSettings) {
        this.isFromSettings = isFromSettings;
    }

    @Override
    public void onClick(View view) {

        if (view == infoButton) {

            // Distance from the info button's center to the root view's right edge, e.g. root
            // width 1080, button right 1000, button width 80 gives 80 + 40 = 120.
            int extraXPadding = mainView.getWidth() - infoButton.getRight() + (infoButton.getWidth() / 2);
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.select_wifi_info), extraXPadding), 5);

        } else if (view == backButton) {

            pop(1);

        } else if (view == nextButton) {

            // Next works only while the toy is connected; otherwise an error dialog is shown.
            if (!ToysManager.INSTANCE.isToyConnected()) {

                Util.showOkDialog(getContext(), getString(R.string.ERROR), getString(R.string.toy_not_on_socket_msg));

            } else {

                if (ToysManager.INSTANCE.getToy().isFirstSetup()) {

                    ObservationCenter.INSTANCE.notifyObservers("UPDATE_STARTED_NOTIFICATION");

                } else {

                    // Steps are compared in this order, so a stored step at or below the time-zone
                    // value goes to time zone and is raised to it, one up to the age value goes to
                    // age, and any later step opens the dashboard.
                    int onBoardingStep = ToysManager.INSTANCE.getIntValueFromProfileJson("ON_BOARDING_STEP");

                    if (onBoardingStep <= Const.TIMEZONE_SCREEN) {

                        ToysManager.INSTANCE.updateProfileJson("ON_BOARDING_STEP", String.valueOf(Const.TIMEZONE_SCREEN));

                        TimeZoneFragment timeZoneFragment = TimeZoneFragment.newInstance(true, false);
                        getBaseActivity().replaceRootFragment(timeZoneFragment, timeZoneFragment.defineUniqueKey(), 3);

                    } else if (onBoardingStep <= Const.AGE_SCREEN) {

                        ToysManager.INSTANCE.updateProfileJson("ON_BOARDING_STEP", String.valueOf(Const.AGE_SCREEN));

                        AgeFragment ageFragment = AgeFragment.newInstance(true);
                        getBaseActivity().replaceRootFragment(ageFragment, ageFragment.defineUniqueKey(), 3);

                    } else {
                        DashboardFragment fragment = DashboardFragment.newInstance();
                        getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
                    }
                }
            }
        }
    }
}
