/*
 * Shows the last setup screen, whose next button makes the dashboard the new root. onCreateView
 * inflates the layout and then calls initView, so the button is looked up inside the freshly set
 * mainView.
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
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;

public class SetupCompleteFragment extends BaseFragment {

    private AppCompatButton nextButton;

    public static SetupCompleteFragment newInstance() {
        return new SetupCompleteFragment();
    }

    public static String newInstanceTag() {
        return SetupCompleteFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_setup_complete, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DashboardFragment nextFragment = DashboardFragment.newInstance();
                // The dashboard replaces the root under its own unique key, with the same third
                // argument 2 used across this flow.
                getBaseActivity().replaceRootFragment(nextFragment, nextFragment.defineUniqueKey(), 2);
            }
        });
    }

    @Override
    public String defineUniqueKey() {
        // The simple class name doubles as the key and matches newInstanceTag.
        return getClass().getSimpleName();
    }
}
