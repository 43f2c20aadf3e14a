/*
 * Shows a reminder screen whose single next button moves the flow on to the terms-acceptance
 * screen. onCreateView inflates the layout and calls initView right away, so the button lookup
 * runs against the freshly inflated mainView.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.terms.AcceptTermsFragment;

public class BatteryChargeFragment extends BaseFragment {

    private AppCompatButton nextButton;

    public static BatteryChargeFragment newInstance() {
        return new BatteryChargeFragment();
    }

    public static String newInstanceTag() {
        return BatteryChargeFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_battery_charge, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcceptTermsFragment nextFragment = AcceptTermsFragment.newInstance();
                // The terms screen becomes the new root under the key it defines for itself. The
                // third argument is 2, the same value the other screens in this flow pass.
                getBaseActivity().replaceRootFragment(nextFragment, nextFragment.defineUniqueKey(), 2);
            }
        });
    }

    @Override
    public String defineUniqueKey() {
        // The key is the simple class name, the same as newInstanceTag returns.
        return getClass().getSimpleName();
    }
}
