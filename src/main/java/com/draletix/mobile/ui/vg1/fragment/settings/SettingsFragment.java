/*
 * The settings menu. The back button and each SettingItem row's inner button report to onClick,
 * which matches the clicked view and then either stacks a sub-screen on the host activity, opens
 * an external web page or email app, or disconnects the toy and restarts pairing. When no app can
 * handle an intent, the failure is logged and ignored, so the tap does nothing.
 */
package com.draletix.mobile.ui.vg1.fragment.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.AppManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.AboutAppFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.PairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.WifiNetworksFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.mobile.utils.Util;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    private BackButtonLight backButton;
    private SettingItem audioSetting;
    private SettingItem wifiSetting;
    private SettingItem troubleSetting;
    private SettingItem contactSetting;
    private SettingItem aboutSetting;
    private SettingItem aboutGameBudSetting;
    private SettingItem termsSetting;
    private SettingItem disconnectToySetting;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public static String newInstanceTag() {
        return SettingsFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_settings, container, false);

        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        // Each SettingItem forwards setOnClickListener to its inner button, so this fragment
        // receives the button view and onClick uses isClicked to find the row.
        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        audioSetting = mainView.findViewById(R.id.audioSetting);
        audioSetting.setOnClickListener(this);
        wifiSetting = mainView.findViewById(R.id.wifiSetting);
        wifiSetting.setOnClickListener(this);
        troubleSetting = mainView.findViewById(R.id.troubleSetting);
        troubleSetting.setOnClickListener(this);
        contactSetting = mainView.findViewById(R.id.contactSetting);
        contactSetting.setOnClickListener(this);
        aboutSetting = mainView.findViewById(R.id.aboutSetting);
        aboutSetting.setOnClickListener(this);
        aboutGameBudSetting = mainView.findViewById(R.id.aboutGameBudSetting);
        aboutGameBudSetting.setOnClickListener(this);
        termsSetting = mainView.findViewById(R.id.termsSetting);
        termsSetting.setOnClickListener(this);
        // The disconnect row is looked up under the tryAnother ID.
        disconnectToySetting = mainView.findViewById(R.id.tryAnother);
        disconnectToySetting.setOnClickListener(this);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {
        // The checks run in order and at most one branch runs per tap; back is matched by identity
        // because it is a plain view.
        if (v == backButton) {
            pop(1);
        } else if (audioSetting.isClicked(v)) {
            BaseFragment fragment = AudioSettingsFragment.newInstance();
            getBaseActivity().addFragment(fragment, 1);
        } else if (wifiSetting.isClicked(v)) {
            BaseFragment fragment = WifiNetworksFragment.newInstance(true);
            getBaseActivity().addFragment(fragment, 1);
        } else if (troubleSetting.isClicked(v)) {
            // ACTION_VIEW lets the system pick an app for the web link. If there is none,
            // startActivity throws ActivityNotFoundException, which is logged as a warning and
            // otherwise ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toymaker.example/support"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.w(e);
            }
        } else if (contactSetting.isClicked(v)) {
            contactSupport();
        } else if (aboutSetting.isClicked(v)) {
            BaseFragment fragment = AboutAppFragment.newInstance();
            getBaseActivity().addFragment(fragment, 1);
        } else if (aboutGameBudSetting.isClicked(v)) {
            BaseFragment fragment = AboutGameBudFragment.newInstance();
            getBaseActivity().addFragment(fragment, 1);
        } else if (termsSetting.isClicked(v)) {
            // Follows the same pattern as the support link: with no app to handle it, only a
            // warning is logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toymaker.example/terms"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.w(e);
            }

        } else if (disconnectToySetting.isClicked(v)) {
            showConnectingToyFragment();

        }
    }

    /**
     * Builds an email intent through Util with a localized subject, an empty body and a fixed
     * support address, then starts it from the host activity; a missing email app is only logged.
     */
    private void contactSupport() {
        Intent intent = Util.getEmailIntent(getString(R.string.contact_support_subject),
                "", "contact@toymaker.example");
        try {
            getBaseActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
        }
    }

    /**
     * The socket connection is dropped first. Then the pairing fragment, created with true,
     * replaces the root under its own unique key.
     */
    private void showConnectingToyFragment() {
        Timber.d("Disconnecting socket io and start BLE scan");
        AppManager.INSTANCE.disconnectSocketIO();

        PairingToyFragment fragment = PairingToyFragment.newInstance(true);
        getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
    }
}
