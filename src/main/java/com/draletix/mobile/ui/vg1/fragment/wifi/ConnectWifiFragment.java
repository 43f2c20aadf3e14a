/*
 * Shows the Wi-Fi connection intro screen with an info control and a Next button. initView, called
 * from onCreateView after inflation, points both buttons at onClick, which tells them apart by
 * identity. Next swaps the activity's root fragment for the network list, while info puts an
 * InfoFragment on top, pointing at the info button.
 */
package com.draletix.mobile.ui.vg1.fragment.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;

public class ConnectWifiFragment extends BaseFragment implements View.OnClickListener {

    private AppCompatTextView infoButton;
    private AppCompatButton nextButton;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment ConnectWifiFragment.
     */
    public static ConnectWifiFragment newInstance() {
        return new ConnectWifiFragment();
    }

    public static String newInstanceTag() {
        return ConnectWifiFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_connect_wifi, container, false);

        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);
        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            WifiNetworksFragment fragment = WifiNetworksFragment.newInstance(false);
            // Replaces the root instead of adding on top, and registers the new fragment under its
            // own unique key.
            getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
        } else if (v == infoButton) {
            // Same offset as the tutorial screen: root width minus the button's right edge plus
            // half its width, e.g. 720 - 690 + 30 = 60 pixels from the right side.
            int infoOffset = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.connect_wifi_info),
                    infoOffset), 5);
        }
    }
}
