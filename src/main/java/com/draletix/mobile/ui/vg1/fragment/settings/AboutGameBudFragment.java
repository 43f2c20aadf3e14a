/*
 * Shows details of the current toy from ToysManager (socket ID, MAC, version, Wi-Fi and battery)
 * and runs a check-then-start update flow over the socket. initView fills the fixed rows once and
 * asks the toy for a fresh battery reading. After that, the two notifications registered through
 * ObservationCenter re-read the toy and redraw either the battery row or the update controls. A
 * check shows a spinner and disables the check button until an update-status notification lets
 * setupToyUpdateUI hide the spinner and choose the next state.
 */
package com.draletix.mobile.ui.vg1.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.UserDefaults;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.objects.GameBudToy;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.objects.Battery;
import com.draletix.objects.Toy;
import com.draletix.socketio.OP;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Locale;

public class AboutGameBudFragment extends BaseFragment
        implements View.OnClickListener, ObservationCenter.ObserverListener {
    private BackButtonLight backButton;
    private AboutGameBudItem toyIdItem;
    private AboutGameBudItem macAddressItem;
    private AboutGameBudItem versionItem;
    private AboutGameBudItem wifiItem;
    private AboutGameBudItem batteryItem;
    private AppCompatButton checkUpdateButton;
    private AppCompatButton startUpdateButton;
    private AppCompatTextView updateStatusLabel;
    private AVLoadingIndicatorView activityIndicator;

    public static AboutGameBudFragment newInstance() {
        return new AboutGameBudFragment();
    }

    public static String newInstanceTag() {
        return AboutGameBudFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_about_gamebud, container, false);

        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // The toy is read once here for the fixed rows; the later refresh methods call getToy
        // again instead of keeping this reference.
        GameBudToy toy = ToysManager.INSTANCE.getToy();

        toyIdItem = mainView.findViewById(R.id.toyIdItem);
        // The ID row shows the stored socket ID rather than a value from the toy object; setDesc
        // turns a value that Util.isEmpty reports as empty into blank text.
        String socketId = UserDefaults.getString("SOCKET_ID");
        toyIdItem.setDesc(socketId);

        macAddressItem = mainView.findViewById(R.id.macAddressItem);
        macAddressItem.setDesc(toy.getMac());

        versionItem = mainView.findViewById(R.id.versionItem);
        versionItem.setDesc(toy.getVersion());

        wifiItem = mainView.findViewById(R.id.wifiItem);
        wifiItem.setDesc(toy.getWifi());

        checkUpdateButton = mainView.findViewById(R.id.checkUpdateButton);
        checkUpdateButton.setOnClickListener(this);
        startUpdateButton = mainView.findViewById(R.id.startUpdateButton);
        startUpdateButton.setOnClickListener(this);
        updateStatusLabel = mainView.findViewById(R.id.updateStatusLabel);
        activityIndicator = mainView.findViewById(R.id.activityIndicator);

        // Applies whatever update statuses the toy already holds, so the screen opens with the
        // last known update state without waiting for a notification.
        setupToyUpdateUI();

        batteryItem = mainView.findViewById(R.id.batteryItem);
        // The request goes out before the row is drawn, so the row first shows the cached status;
        // the BATTERY_NOTIFICATION handler redraws it when that notification is posted.
        ToysManager.INSTANCE.requestBatteryStatus();
        updateBatteryStatus();
    }

    /**
     * Chooses one of three texts in this order. Charging wins whatever the percent is. A negative
     * percent means there is no reading yet and shows the checking text. Otherwise the percent is
     * combined with the not-charging text: 75 gives "75%, " followed by that string, because %% in
     * the format writes a literal percent sign.
     */
    private void updateBatteryStatus() {
        GameBudToy toy = ToysManager.INSTANCE.getToy();

        Battery batteryStatus = toy.getBatteryStatus();

        if (batteryStatus.isCharging()) {
            batteryItem.setDesc(getString(R.string.charging));
        } else if (batteryStatus.getPercent() < 0) {
            batteryItem.setDesc(getString(R.string.checking));
        } else {
            batteryItem.setDesc(String.format(
                    Locale.getDefault(), "%d%%, %s",
                    batteryStatus.getPercent(), getString(R.string.not_charging)));
        }
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            pop(1);
        } else if (v == checkUpdateButton) {
            // After the check is requested, the label and start button are hidden and the check
            // button is disabled, so a second check cannot be sent. Only setupToyUpdateUI, run on
            // the next update-status notification, hides the spinner and restores the controls.
            ToysManager.INSTANCE.postMessageOnSocket(OP.CHECK_FOR_UPDATES);
            updateStatusLabel.setVisibility(View.GONE);
            startUpdateButton.setVisibility(View.GONE);
            activityIndicator.setVisibility(View.VISIBLE);
            checkUpdateButton.setEnabled(false);
        } else if (v == startUpdateButton) {
            ToysManager.INSTANCE.postMessageOnSocket(OP.START_UPDATES);
            // Blocks a second start request until setupToyUpdateUI shows the button again.
            startUpdateButton.setEnabled(false);
        }
    }

    @Override
    protected void addObservers() {
        // One listener handles both keys and handleNotification tells them apart by key, so
        // removeObservers has to remove the same two keys.
        ObservationCenter.INSTANCE.addObserver(
                "UPDATE_STATUS_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver(
                "BATTERY_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver(
                "UPDATE_STATUS_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver(
                "BATTERY_NOTIFICATION", this);
    }

    @Override
    public void handleNotification(String observerKey, Object... data) {
        // Each branch re-reads the toy through ToysManager, so the data passed with the
        // notification is not used.
        if (observerKey.equals("UPDATE_STATUS_NOTIFICATION")) {
            setupToyUpdateUI();
        } else if ("BATTERY_NOTIFICATION".equals(observerKey)) {
            updateBatteryStatus();
        }
    }

    /**
     * Always hides the spinner first. Branch order matters: UPDATE_FAILED on either part wins, and
     * a firmware update is offered before a content update. If no branch matches (e.g. firmware
     * NO_UPDATE, content UPDATE_IN_PROGRESS), only the spinner changes.
     */
    private void setupToyUpdateUI() {
        GameBudToy toy = ToysManager.INSTANCE.getToy();

        activityIndicator.setVisibility(View.GONE);

        int firmwareUpdateStatus = toy.getFirmwareUpdateStatus();
        int contentUpdateStatus = toy.getContentUpdateStatus();

        // UPDATE_FAILED on either part resets the screen to the check state.
        if (firmwareUpdateStatus == Toy.UPDATE_FAILED ||
                contentUpdateStatus == Toy.UPDATE_FAILED) {

            // INVISIBLE rather than GONE keeps the label's space in the layout, and the check
            // button is made visible and enabled so a new check can be sent.
            updateStatusLabel.setVisibility(View.INVISIBLE);
            startUpdateButton.setVisibility(View.GONE);
            checkUpdateButton.setEnabled(true);
            checkUpdateButton.setVisibility(View.VISIBLE);
        } else if (firmwareUpdateStatus == Toy.NO_UPDATE &&
                contentUpdateStatus == Toy.NO_UPDATE) {

            // There is nothing to install, so the check button is enabled again and the start
            // button stays hidden.
            updateStatusLabel.setText(R.string.no_updates_available);
            startUpdateButton.setVisibility(View.GONE);
            checkUpdateButton.setEnabled(true);
            updateStatusLabel.setVisibility(View.VISIBLE);
        } else if (firmwareUpdateStatus == Toy.UPDATE_AVAILABLE) {
            // Enabling the start button here undoes the disable applied when it was last tapped;
            // the check button stays disabled while an update is on offer.
            updateStatusLabel.setText(R.string.firmware_update_available);
            startUpdateButton.setVisibility(View.VISIBLE);
            startUpdateButton.setEnabled(true);
            checkUpdateButton.setEnabled(false);
            updateStatusLabel.setVisibility(View.VISIBLE);
        } else if (contentUpdateStatus == Toy.UPDATE_AVAILABLE) {
            // Uses the same controls as the firmware case with the content text; it is reached
            // only when neither part failed and firmware has no update on offer.
            updateStatusLabel.setText(R.string.content_update_available);
            startUpdateButton.setVisibility(View.VISIBLE);
            startUpdateButton.setEnabled(true);
            checkUpdateButton.setEnabled(false);
            updateStatusLabel.setVisibility(View.VISIBLE);
        }
    }
}
