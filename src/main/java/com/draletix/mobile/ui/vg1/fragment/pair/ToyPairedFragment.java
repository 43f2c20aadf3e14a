/*
 * Celebrates a successful BLE pairing with an animation and a next button. If the toy is not yet
 * connected, the button opens Wi-Fi setup. Otherwise it lets MainActivity move to the next screen.
 * onCreateView inflates the layout and then calls initView, which needs mainView set first.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.gamebud.talkingtom.MainActivity;
import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.ConnectWifiFragment;

public class ToyPairedFragment extends BaseFragment {

    private AppCompatImageView talkingTomImage;
    private AppCompatButton nextButton;

    public static ToyPairedFragment newInstance() {
        return new ToyPairedFragment();
    }

    public static String newInstanceTag() {
        return ToyPairedFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_toy_paired, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();
        nextButton = mainView.findViewById(R.id.nextButton);
        // The connection state is checked when the button is clicked, not when the screen is
        // built, so a toy that connects in the meantime skips Wi-Fi setup.
        nextButton.setOnClickListener(view -> {
            if (!ToysManager.INSTANCE.isToyConnected()) {
                ConnectWifiFragment connectWifiFragment = ConnectWifiFragment.newInstance();
                getBaseActivity().replaceRootFragment(connectWifiFragment, connectWifiFragment.defineUniqueKey(), 2);
            } else {
                ((MainActivity) getBaseActivity()).navigateToNextScreen();
            }
        });
        talkingTomImage = mainView.findViewById(R.id.talkingTomImage);
        // Glide plays the success animation, and the load is tied to this fragment's lifecycle.
        Glide.with(this).load(R.drawable.vg1_tom_tada_anim).into(talkingTomImage);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }
}
