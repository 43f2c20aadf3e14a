/*
 * Time zone picker that works in two modes, chosen by isFromProfile. In onboarding it animates
 * through a ChainAnimationDecorator, shows the step and required labels, and on Next saves the
 * selected zone, records the age step as the onboarding step and replaces the root with
 * AgeFragment. Opened from the profile, it shows a back button, hides the onboarding labels,
 * relabels Next as Set and simply pops after saving. Both flags are kept in fields and in the
 * arguments, and the mode decides whether a decorator is created at all.
 */
package com.draletix.mobile.ui.vg1.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.mobile.ui.views.anim.ChainAnimationDecorator;
import com.draletix.mobile.utils.Const;

import timber.log.Timber;

public class TimeZoneFragment extends BaseFragment implements View.OnClickListener {

    private boolean isForward;
    private boolean isFromProfile;

    private BackButtonLight backButton;
    private AppCompatTextView stepLabel;
    private AppCompatTextView messageLabel;
    private AppCompatTextView requiredLabel;
    private TimeZoneView timezoneView;
    private AppCompatTextView infoButton;

    private AppCompatButton nextButton;

    public TimeZoneFragment() {}

    /**
     * The decorator is created only outside profile mode, so isForward has no effect when
     * isFromProfile is true. Both values still go into the bundle for extractBundleData.
     */
    public static TimeZoneFragment newInstance(boolean isForward, boolean isFromProfile) {
        TimeZoneFragment fragment = new TimeZoneFragment();
        if (!isFromProfile) {
            fragment.setForward(isForward);
        }
        fragment.setFromProfile(isFromProfile);

        Bundle args = new Bundle();
        args.putBoolean("IS_FORWARD", isForward);
        args.putBoolean("IS_FROM_PROFILE", isFromProfile);
        fragment.setArguments(args);

        return fragment;
    }

    public static String newInstanceTag() {
        return TimeZoneFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_time_zone, container, false);
        extractBundleData();
        // Repeats the newInstance rule with the bundled values, so profile mode gets no chain
        // animation.
        if (!isFromProfile) {
            animationDecorator = new ChainAnimationDecorator(isForward);
        }
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = mainView.findViewById(R.id.backButton);
        stepLabel = mainView.findViewById(R.id.stepLabel);
        messageLabel = mainView.findViewById(R.id.messageLabel);
        requiredLabel = mainView.findViewById(R.id.requiredLabel);
        timezoneView = mainView.findViewById(R.id.timezoneView);
        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        // The back button listener is attached only here, so outside profile mode a back button
        // tap never reaches onClick.
        if (isFromProfile) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            stepLabel.setVisibility(View.INVISIBLE);
            messageLabel.setVisibility(View.INVISIBLE);
            requiredLabel.setVisibility(View.GONE);
            nextButton.setText(R.string.set);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // The selected zone's ID is saved whenever a profile exists, even if it equals the
            // current one. Without a profile nothing is saved, but onboarding still advances.
            Profile profile = ToysManager.INSTANCE.getToy().getProfile();
            if (profile != null) {
                Timber.d("Set timezone in profileId (%s) = %s", profile.getId(), timezoneView.getSelectedTimezone().getID());
                ToysManager.INSTANCE.updateProfileTimezone(timezoneView.getSelectedTimezone().getID());
            }

            if (isFromProfile) {
                pop(1);
            } else {
                // Records AGE_SCREEN as the onboarding step before moving on, and AgeFragment is
                // opened with forward set to true.
                ToysManager.INSTANCE.updateProfileJson("ON_BOARDING_STEP", String.valueOf(Const.AGE_SCREEN));
                AgeFragment fragment = AgeFragment.newInstance(true);
                getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 3);
            }
        } else if (view == infoButton) {
            int arrowPadding = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.timezone_info), arrowPadding),
                    5);
        } else if (view == backButton) {
            pop(1);
        }
    }

    /**
     * Leaves both flags unchanged when there are no arguments.
     */
    public void extractBundleData() {
        Bundle args = getArguments();
        if (args != null) {
            isForward = args.getBoolean("IS_FORWARD");
            isFromProfile = args.getBoolean("IS_FROM_PROFILE");
        }
    }

    public void setForward(boolean forward) {
        this.isForward = forward;
        animationDecorator = new ChainAnimationDecorator(isForward);
    }

    public void setFromProfile(boolean isFromProfile) {
        this.isFromProfile = isFromProfile;
    }
}
