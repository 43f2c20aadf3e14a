/*
 * Shows a second splash layout for one second and then asks the main activity to move on to its
 * next screen. initView posts the delayed step on the root view right after inflation. When it
 * runs, that step casts the base activity to MainActivity before calling it.
 */
package com.draletix.mobile.ui.vg1.fragment.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamebud.talkingtom.MainActivity;
import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;

public class TalkingTomSplashFragment extends BaseFragment {
    public TalkingTomSplashFragment() {
        // Required empty public constructor
    }

    public static TalkingTomSplashFragment newInstance() {
        return new TalkingTomSplashFragment();
    }

    public static String newInstanceTag() {
        return TalkingTomSplashFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_talking_tom_splash, container, false);

        // initialize the view
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        // Runs on the main thread after 1000 ms. A failed cast or a failed navigation is caught
        // and dropped, which leaves this screen in place.
        mainView.postDelayed(() -> {
            try {
                ((MainActivity)getBaseActivity()).navigateToNextScreen();
            } catch (Exception e) {
            }
        }, 1000);
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }
}
