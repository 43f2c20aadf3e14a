/*
 * Runs the first pairing screen. The connect button asks MainActivity for location permission, and
 * notifications about permission, Bluetooth enabling and toy connection decide whether to open
 * PairingToyFragment or move to the next app screen. Info and about buttons open overlay screens
 * on top. The isToyConnectionFailed flag is set when a toy connection fails and is passed to
 * PairingToyFragment so that screen starts a fresh scan. If a toy is already connected when the
 * view is built, the screen skips ahead at once.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.MainActivity;
import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.utils.Util;
import com.draletix.util.Utils;

public class StartPairingToyFragment extends BaseFragment implements ObservationCenter.ObserverListener,
        View.OnClickListener {

    private AppCompatButton connectButton;
    private AppCompatButton aboutButton;
    private AppCompatTextView infoButton;
    private LinearLayout findingLayout;
    /**
     * Set only by a connection-failed event. It tells the next screen to scan even when a toy is
     * cached.
     */
    private boolean isToyConnectionFailed;

    public static StartPairingToyFragment newInstance() {
        return new StartPairingToyFragment();
    }

    public static String newInstanceTag() {
        return StartPairingToyFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_start_pairing_toy, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();
        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);
        connectButton = mainView.findViewById(R.id.connectButton);
        connectButton.setOnClickListener(this);
        aboutButton = mainView.findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(this);
        findingLayout = mainView.findViewById(R.id.findingLayout);
        // With no cached toy there is nothing to look for, so the finding indicator is hidden.
        // Otherwise it keeps the visibility the layout gives it.
        if (!ToysManager.INSTANCE.isToyCached()) {
            findingLayout.setVisibility(View.INVISIBLE);
        }
        // An already connected toy needs no pairing, so the screen moves on during view setup.
        if (ToysManager.INSTANCE.isToyConnected()) {
            ((MainActivity) getBaseActivity()).navigateToNextScreen();
        }
    }

    @Override
    protected void addObservers() {
        ObservationCenter.INSTANCE.addObserver("LOCATION_PERMISSION_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("BLE_ENABLED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTION_FAILED_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver("LOCATION_PERMISSION_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("BLE_ENABLED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTION_FAILED_NOTIFICATION", this);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void handleNotification(@NonNull String observerKey, @Nullable Object... data) {
        // getDefaultAdapter returns null on devices without Bluetooth. The permission branch
        // checks for that before using it.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if ("LOCATION_PERMISSION_NOTIFICATION".equals(observerKey)) {
            if (!Utils.isEmpty(data)) {
                // data[0] is read as the permission result. A denied permission does nothing more.
                boolean granted = (Boolean) data[0];
                if (granted && adapter != null) {
                    if (adapter.isEnabled()) {
                        showNextFragment();
                    } else {
                        // With Bluetooth off, a dialog asks to turn it on. Pressing OK enables the
                        // adapter and disables the connect button while Bluetooth turns on. The
                        // flow continues when the enabled notification arrives.
                        Util.showDialog(getContext(), null, getString(R.string.ble_enable), getString(R.string.ok), (dialogInterface, i) -> {
                            adapter.enable();
                            connectButton.setEnabled(false);
                        }, null, null);
                    }
                }
            }
        } else if ("BLE_ENABLED_NOTIFICATION".equals(observerKey)) {
            // Moves on only once the adapter reports that it is enabled.
            if (adapter.isEnabled()) {
                showNextFragment();
            }
        } else if ("TOY_CONNECTED_NOTIFICATION".equals(observerKey)) {
            ((MainActivity) getBaseActivity()).navigateToNextScreen();
        } else if ("TOY_CONNECTION_FAILED_NOTIFICATION".equals(observerKey)) {
            // Hides the finding indicator and records the failure, so the next screen will be told
            // to scan.
            findingLayout.setVisibility(View.INVISIBLE);
            isToyConnectionFailed = true;
        }
    }

    private void showNextFragment() {
        // The failure flag becomes the next screen's scan request: true forces a scan, false lets
        // it rely on a cached toy.
        final PairingToyFragment pairingToyFragment = PairingToyFragment.newInstance(isToyConnectionFailed);
        getBaseActivity().replaceRootFragment(pairingToyFragment, pairingToyFragment.defineUniqueKey(),
                2);
    }

    @Override
    public void onClick(final View view) {
        if (view == infoButton) {
            // Right margin from the info button's center to the parent's edge, computed as in the
            // other pairing screens. For example, 1080 - 1040 + 80 / 2 = 80.
            final int marginRight = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.setup_screen_info), marginRight),
                    5);
        } else if (view == connectButton) {
            ((MainActivity) getBaseActivity()).requestLocationPermission();
        } else if (view == aboutButton) {
            // The about screen is added on top rather than replacing the root. Its back button
            // pops it to return here.
            getBaseActivity().addFragment(AboutAppFragment.newInstance(), 1);
        }
    }
}
