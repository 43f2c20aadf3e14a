/*
 * Shows the toy while an update runs and reacts to update and connection notifications from
 * ObservationCenter. The four notification names registered in addObservers are the same ones
 * removed in removeObservers, and handleNotification branches on them. An update status read from
 * the current toy either finishes the screen or reports failure. Connected and info notifications
 * reset a failure count, and repeated connection failures eventually drop the BLE and Socket.IO
 * links and replace the root with the pairing screen. Button taps open an info overlay or move to
 * the next screen through MainActivity.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.gamebud.talkingtom.MainActivity;
import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.AppManager;
import com.draletix.mobile.managers.BleMessenger;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.utils.Util;
import com.draletix.objects.Toy;
import com.wang.avi.AVLoadingIndicatorView;

import timber.log.Timber;

public class UpdateToyFragment extends BaseFragment implements ObservationCenter.ObserverListener, View.OnClickListener {

    /**
     * Five minutes in milliseconds (300000). It is compared against failCounter * 5000, so the
     * fallback to pairing fires from the 61st connection failure in a row.
     */
    private static final int TIMEOUT = 5 * 60 * 1000;
    private AppCompatImageView talkingTomImage;
    private AppCompatImageView updateCompleteText;
    private AppCompatButton nextButton;
    private AppCompatTextView infoButton;
    private AppCompatTextView messageLabel;
    private AVLoadingIndicatorView activityIndicator;

    /**
     * Counts TOY_CONNECTION_FAILED_NOTIFICATION in a row. Any connected or info notification
     * resets it to zero.
     */
    private int failCounter;

    public UpdateToyFragment() {}

    public static UpdateToyFragment newInstance() {
        UpdateToyFragment fragment = new UpdateToyFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public static String newInstanceTag() {
        return UpdateToyFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_update_toy, container, false);
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();
        updateCompleteText = mainView.findViewById(R.id.updateCompleteText);
        nextButton = mainView.findViewById(R.id.nextButton);
        infoButton = mainView.findViewById(R.id.infoButton);
        messageLabel = mainView.findViewById(R.id.messageLabel);
        activityIndicator = mainView.findViewById(R.id.activityIndicator);

        infoButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        talkingTomImage = mainView.findViewById(R.id.talkingTomImage);
        // The animated drawable is loaded through Glide, and updateComplete later loads a
        // different animation into the same view.
        Glide.with(this).load(R.drawable.vg1_toy_updating_anim).into(talkingTomImage);

        // This is set as soon as the view is built, before any notification is handled.
        ToysManager.INSTANCE.setShouldIgnoreDisconnections(true);
    }

    @Override
    protected void addObservers() {
        ObservationCenter.INSTANCE.addObserver("UPDATE_STATUS_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_INFO_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTION_FAILED_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver("UPDATE_STATUS_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_INFO_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTION_FAILED_NOTIFICATION", this);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    /**
     * Status notifications ignore the arguments and read both update states from the toy. If both
     * are NO_UPDATE the screen completes; if either is UPDATE_FAILED an error dialog is shown and
     * the app still navigates on; any other pair leaves the screen unchanged. Any exception, such
     * as a null toy, is logged as a warning and swallowed, so one bad notification does not crash
     * the fragment.
     */
    @Override
    public void handleNotification(String notification, Object... objects) {
        try {
            if ("UPDATE_STATUS_NOTIFICATION".equals(notification)) {
                int firmwareStatus = ToysManager.INSTANCE.getToy().getFirmwareUpdateStatus();
                int contentStatus = ToysManager.INSTANCE.getToy().getContentUpdateStatus();
                if (firmwareStatus == Toy.NO_UPDATE && contentStatus == Toy.NO_UPDATE) {
                    updateComplete();
                } else if (firmwareStatus == Toy.UPDATE_FAILED || contentStatus == Toy.UPDATE_FAILED) {
                    Util.showOkDialog(getContext(),
                            getString(R.string.ERROR),
                            getString(R.string.toy_update_failed_msg));
                    ((MainActivity) getBaseActivity()).navigateToNextScreen();
                }
            } else if ("TOY_CONNECTED_NOTIFICATION".equals(notification) || "TOY_INFO_NOTIFICATION".equals(notification)) {
                failCounter = 0;
            } else if ("TOY_CONNECTION_FAILED_NOTIFICATION".equals(notification)) {
                failCounter++;
                // Each failure counts as 5000 ms. For example, 60 failures give 300000, which is
                // not above TIMEOUT, while 61 give 305000 and trigger the pairing screen, as does
                // each further failure before a reset.
                int currentTimeMs = 5000 * failCounter;
                if (currentTimeMs > TIMEOUT) {
                    showConnectingScreen();
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Switches from the updating state to the finished state. Padding is cleared so the image uses
     * the whole view, the message and loading indicator are hidden, and the completion text and
     * Next button appear. The static connected image is set first, then Glide loads the
     * celebration animation into the same view.
     */
    private void updateComplete() {
        talkingTomImage.setPadding(0,0,0,0);
        talkingTomImage.setImageResource(R.drawable.vg1_tom_connected);
        talkingTomImage.setVisibility(View.VISIBLE);

        updateCompleteText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        messageLabel.setVisibility(View.INVISIBLE);
        activityIndicator.setVisibility(View.INVISIBLE);

        Glide.with(this).load(R.drawable.vg1_tom_tada_anim).into(talkingTomImage);
    }

    @Override
    public void onClick(View view) {
        if (view == infoButton) {
            // This is the horizontal distance from the root view's right edge to the info button's
            // centre, passed to InfoFragment for its arrow. For example, a root width of 1080 with
            // button right 1000 and width 80 gives 80 + 40 = 120 px.
            int arrowPadding = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.update_info), arrowPadding),
                    5);

        } else if (view == nextButton) {
            ((MainActivity) getBaseActivity()).navigateToNextScreen();
        }
    }

    /**
     * Tears down both the BLE connection and the Socket.IO connection, then replaces the root
     * fragment with the pairing screen, passing true to PairingToyFragment.newInstance.
     */
    private void showConnectingScreen() {
        Timber.d("Update toy timeout, move to pairing screen");
        BleMessenger.INSTANCE.disconnect();
        AppManager.INSTANCE.disconnectSocketIO();

        PairingToyFragment fragment = PairingToyFragment.newInstance(true);
        getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
    }
}
