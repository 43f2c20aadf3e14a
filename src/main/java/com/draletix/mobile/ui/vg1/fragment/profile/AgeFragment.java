/*
 * Onboarding age step. It reads the toy profile's stored age into a radio group, and on Next it
 * writes a changed age plus the setup-complete onboarding step, then replaces the root with
 * SetupCompleteFragment. The back button returns to the time zone step by replacing the root
 * rather than popping. The forward flag is kept both in a field and in the arguments bundle, and
 * each path rebuilds the ChainAnimationDecorator from it.
 */
package com.draletix.mobile.ui.vg1.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.SetupCompleteFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.mobile.ui.views.anim.ChainAnimationDecorator;
import com.draletix.mobile.utils.Const;

public class AgeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private BackButtonLight backButton;
    private AppCompatTextView infoButton;

    /**
     * Direction flag for the chain animation; TimeZoneFragment's Next opens this screen with it
     * set to true.
     */
    private boolean isForward;
    private RadioGroup ageRadioGroup;
    private AppCompatButton nextButton;

    public AgeFragment() {}

    /**
     * The flag is applied at once through setForward. It is also stored under IS_FORWARD so
     * extractBundleData can restore it when the fragment is rebuilt from its arguments.
     */
    public static AgeFragment newInstance(boolean isForward) {
        AgeFragment fragment = new AgeFragment();
        fragment.setForward(isForward);

        Bundle args = new Bundle();
        args.putBoolean("IS_FORWARD", isForward);
        fragment.setArguments(args);

        return fragment;
    }

    public static String newInstanceTag() {
        return AgeFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_age, container, false);
        // Arguments are read before the decorator is built, so the decorator follows the bundled
        // direction and not only the field set by newInstance.
        extractBundleData();
        animationDecorator = new ChainAnimationDecorator(isForward);
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        ageRadioGroup = mainView.findViewById(R.id.ageRadioGroup);
        ageRadioGroup.setOnCheckedChangeListener(this);

        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        if (profile != null) {
            // Age is stored as 0 or 1: 0 checks the younger button and any other value checks the
            // older one. With no profile, nothing is checked.
            ageRadioGroup.check(profile.getAge() == 0 ? R.id.youngerAgeButton : R.id.olderAgeButton);
        }
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            // Both flags are false here: not forward, and opened as part of onboarding rather than
            // from the profile screen.
            TimeZoneFragment fragment = TimeZoneFragment.newInstance(false, false);
            getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 4);
        } else if (view == nextButton) {
            Profile profile = ToysManager.INSTANCE.getToy().getProfile();
            // Anything other than the older button maps to 0, including no selection (id -1).
            int newAgeValue = ageRadioGroup.getCheckedRadioButtonId() == R.id.olderAgeButton ? 1 : 0;
            // updateAge is sent only when there is a profile and the value changed. The onboarding
            // step is written every time.
            if (profile != null && newAgeValue != profile.getAge()) {
                ToysManager.INSTANCE.updateAge(newAgeValue);
            }
            ToysManager.INSTANCE.updateProfileJson("ON_BOARDING_STEP", String.valueOf(Const.SETUP_COMPLETE));
            SetupCompleteFragment fragment = SetupCompleteFragment.newInstance();
            getBaseActivity().replaceRootFragment(fragment, fragment.defineUniqueKey(), 2);
        } else if (view == infoButton) {
            int arrowPadding = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.age_info), arrowPadding),
                    5);
        }
    }

    /**
     * Leaves isForward unchanged when there are no arguments.
     */
    public void extractBundleData() {
        Bundle args = getArguments();
        if (args != null) {
            isForward = args.getBoolean("IS_FORWARD");
        }
    }

    public void setForward(boolean forward) {
        this.isForward = forward;
        animationDecorator = new ChainAnimationDecorator(isForward);
    }
}
