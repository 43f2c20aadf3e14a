/*
 * Shows a single screen with a next button. Tapping it makes the pairing-start fragment the new
 * root of the host activity, registered under that fragment's own unique key. The layout is
 * inflated in onCreateView, and initView has to run after that because it looks up the button in
 * mainView.
 */
package com.draletix.mobile.ui.vg1.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.StartPairingToyFragment;

public class TurnOnToyFragment extends BaseFragment implements View.OnClickListener {

    private AppCompatButton nextButton;

    public static TurnOnToyFragment newInstance() {
        return new TurnOnToyFragment();
    }

    public static String newInstanceTag() {
        return TurnOnToyFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_turn_on_toy, container, false);

        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered with this listener, and the identity check keeps any
        // other view from starting navigation.
        if (v == nextButton) {
            StartPairingToyFragment fragment = StartPairingToyFragment.newInstance();
            getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
        }
    }
}
