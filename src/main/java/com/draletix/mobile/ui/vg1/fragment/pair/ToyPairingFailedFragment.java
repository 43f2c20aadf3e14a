/*
 * Shown after a BLE scan times out. An info button overlays a hint about charging the toy, and a
 * next button retries pairing. The retry always opens PairingToyFragment with a scan request, so a
 * new scan starts even if a toy is cached. onClick tells the two buttons apart by view identity.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;

public class ToyPairingFailedFragment extends BaseFragment implements View.OnClickListener {
    private AppCompatButton nextButton;
    private AppCompatTextView infoButton;

    public static ToyPairingFailedFragment newInstance() {
        return new ToyPairingFailedFragment();
    }

    public static String newInstanceTag() {
        return ToyPairingFailedFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_toy_pairing_failed, container, false);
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

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(final View v) {
        if (v == infoButton) {
            // Margin from the info button's center to the parent's right edge, used to place the
            // info overlay. For example, 1080 - 1040 + 80 / 2 = 80.
            final int marginRight = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.check_toy_charged_info), marginRight), 5);
        } else if (v == nextButton) {
            // Passing true makes the pairing screen start a new BLE scan whether or not a toy is
            // cached.
            final PairingToyFragment pairingToyFragment = PairingToyFragment.newInstance(true);
            getBaseActivity().replaceRootFragment(pairingToyFragment, pairingToyFragment.defineUniqueKey(),
                    2);

        }
    }
}
