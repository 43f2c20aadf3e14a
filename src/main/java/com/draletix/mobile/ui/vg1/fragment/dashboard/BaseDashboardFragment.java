/*
 * Keeps a connection label on dashboard screens in step with the toy's state. In its observer
 * hooks it subscribes to three ObservationCenter notifications: toy connected, toy disconnected
 * and internet change. It unsubscribes from the same three in the matching hook, relying on the
 * base class's pairing of those hooks. initView first lets the base class register the observers,
 * then finds connectedLabel in mainView and fills it from ToysManager's current state. Both
 * initView and the connected notification clear ToysManager's ignore-disconnections flag.
 */
package com.draletix.mobile.ui.vg1.fragment.dashboard;

import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;

import timber.log.Timber;

public abstract class BaseDashboardFragment extends BaseFragment implements ObservationCenter.ObserverListener {

    //========================================================================================================================
    //------------------------------------------------------------ Data Members---------------------------------------------//
    //========================================================================================================================

    protected AppCompatTextView connectedLabel;

    //========================================================================================================================
    //------------------------------------------------------------ Over rides ---------------------------------------------//
    //========================================================================================================================
    @Override
    protected void initView() {
        // Registers the observers through addObservers before connectedLabel is looked up. The
        // layout must contain an R.id.connectedLabel view.
        super.initView();
        connectedLabel = mainView.findViewById(R.id.connectedLabel);
       // Notifications only report changes, so the label starts from the state ToysManager holds
       // right now.
       updateToyConnectedLabel(ToysManager.INSTANCE.isToyConnected());
        // Every time a dashboard view is built, the flag is cleared, whatever its earlier value.
        ToysManager.INSTANCE.setShouldIgnoreDisconnections(false);
    }

    @Override
    public void handleNotification(String notification, Object... args) {
        // Any exception from a label update is logged here and is not passed back to the notifier,
        // for example when a notification arrives before connectedLabel is set.
        try {
            if ("TOY_CONNECTED_NOTIFICATION".equals(notification)) { // Connected
                ToysManager.INSTANCE.setShouldIgnoreDisconnections(false);
                updateToyConnectedLabel(true);

            } else if ("TOY_DISCONNECTED_NOTIFICATION".equals(notification)) { // Disconnected
                updateToyConnectedLabel(false);

            } else if ("INTERNET_NOTIFICATION".equals(notification)) {
                // This notification carries no toy state in the args used here, so the state is
                // read again from ToysManager.
                updateToyConnectedLabel(ToysManager.INSTANCE.isToyConnected());
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    @Override
    protected void addObservers() {
        // These three names must match the ones removed in removeObservers, or this fragment would
        // stay registered after its view is gone.
        ObservationCenter.INSTANCE.addObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("TOY_DISCONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.addObserver("INTERNET_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver("TOY_CONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("TOY_DISCONNECTED_NOTIFICATION", this);
        ObservationCenter.INSTANCE.removeObserver("INTERNET_NOTIFICATION", this);
    }

    //=======================================================================================================================
    //------------------------------------------------------------Functions----------------------------------------------//
    //=======================================================================================================================
    private void updateToyConnectedLabel(boolean isToyConnected) {
        // The enabled flag and the text both come from the one boolean, so they cannot disagree.
        connectedLabel.setEnabled(isToyConnected);
        if (isToyConnected) {
            connectedLabel.setText(R.string.connected);
        } else {
            connectedLabel.setText(R.string.disconnected);
        }
    }
}
