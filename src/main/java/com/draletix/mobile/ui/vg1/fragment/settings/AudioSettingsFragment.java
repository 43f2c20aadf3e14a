/*
 * A volume screen. The seek bar starts at the volume in the toy's profile, and a new level is sent
 * to the toy through ToysManager only when the user lets go of the thumb, not on every move. The
 * back button pops this screen.
 */
package com.draletix.mobile.ui.vg1.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamebud.talkingtom.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;

import timber.log.Timber;

public class AudioSettingsFragment extends BaseFragment
        implements View.OnClickListener, OnRangeChangedListener {
    private BackButtonLight backButton;
    private RangeSeekBar volumeSeekbar;

    public static AudioSettingsFragment newInstance() {
        return new AudioSettingsFragment();
    }

    public static String newInstanceTag() {
        return AudioSettingsFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_audio_settings, container, false);

        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        volumeSeekbar = mainView.findViewById(R.id.volumeSeekbar);
        // This fragment receives all three range callbacks, but only onStopTrackingTouch acts on
        // them.
        volumeSeekbar.setOnRangeChangedListener(this);

        // Without a profile, the seek bar keeps its layout default instead of a stored volume.
        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        if (profile != null) {
            volumeSeekbar.setProgress(profile.getVolume());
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
        }
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    /**
     * Sends once per drag. State index 0 is the first (left) thumb, and the cast cuts off the
     * fraction, so 42.9 is sent as 42; the log prints the value before the cast.
     */
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        Timber.d("Send volume level = %f", view.getRangeSeekBarState()[0].value);
        ToysManager.INSTANCE.updateVolume((int) view.getRangeSeekBarState()[0].value);
    }
}
