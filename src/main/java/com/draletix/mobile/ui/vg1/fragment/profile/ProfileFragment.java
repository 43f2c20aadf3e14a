/*
 * Profile settings screen showing the toy profile's age choice and time zone. Changing the age
 * radio group sends updateAge at once. Tapping the time zone value or its change label adds
 * TimeZoneFragment in profile mode on top of this screen. The time zone text is rebuilt from the
 * profile whenever the screen becomes visible again, as the zone ID plus its standard UTC offset.
 */
package com.draletix.mobile.ui.vg1.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gamebud.talkingtom.R;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.util.Utils;

import java.util.TimeZone;

public class ProfileFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private BackButtonLight backButton;
    private RadioGroup ageRadioGroup;
    private AppCompatTextView changeLabel;
    private AppCompatTextView timeZoneValue;
    private ConstraintLayout timezoneLayout;

    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    public static String newInstanceTag() {
        return ProfileFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_profile, container, false);
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        timezoneLayout = mainView.findViewById(R.id.timezoneLayout);
        timeZoneValue = mainView.findViewById(R.id.timeZoneValue);
        timeZoneValue.setOnClickListener(this);

        changeLabel = mainView.findViewById(R.id.changeLabel);
        changeLabel.setOnClickListener(this);

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        ageRadioGroup = mainView.findViewById(R.id.ageRadioGroup);
        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        if (profile != null) {
            // The stored age is checked before the listener is attached, so showing it does not
            // send an update. With no profile, neither the listener nor the time zone label is set
            // up.
            ageRadioGroup.check(profile.getAge() == 0 ? R.id.youngerAgeButton : R.id.olderAgeButton);
            ageRadioGroup.setOnCheckedChangeListener(this);
            updateTimeZone();
        }
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // This runs only after the listener was attached, which initView does only when a profile
        // existed. The age is compared against the profile as read now, so an unchanged selection
        // sends nothing.
        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        int newAgeValue = ageRadioGroup.getCheckedRadioButtonId() == R.id.olderAgeButton ? 1 : 0;
        if (newAgeValue != profile.getAge()) {
            ToysManager.INSTANCE.updateAge(newAgeValue);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            pop(1);
        }

        if (view == timeZoneValue || view == changeLabel) {
            // Added on top with isFromProfile true, so TimeZoneFragment saves and pops back here
            // instead of continuing onboarding.
            getBaseActivity().addFragment(TimeZoneFragment.newInstance(false, true), 1);
        }
    }

    @Override
    public void onVisibleFromBackground() {
        // Re-reads the profile, so a time zone saved on the screen added above appears here.
        updateTimeZone();
    }

    /**-------------- Private Methods --------------*/

    private void updateTimeZone() {
        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        // Falls back to the device default when there is no profile or its zone string is empty.
        // TimeZone.getTimeZone returns GMT for an unknown ID rather than null.
        TimeZone timeZone = profile != null && !Utils.isEmpty(profile.getTimeZone()) ? TimeZone.getTimeZone(profile.getTimeZone()) : TimeZone.getDefault();
        timeZoneValue.setText(getFormattedOffsetString(timeZone));
    }

    /**
     * Builds "ID(UTC±HH:MM)" from the raw offset, which ignores daylight saving, and drops any
     * leftover seconds. For example, Asia/Kolkata at 19800000 ms gives 19800 s, then 5 hours with
     * 1800 s left, then 30 minutes: "Asia/Kolkata(UTC+05:30)". An offset of -12600000 gives
     * "-03:30".
     */
    private String getFormattedOffsetString(TimeZone tz) {
        int msOffset = tz.getRawOffset();

        StringBuilder formatted = new StringBuilder()
                .append(tz.getID())
                .append("(UTC")
                .append(msOffset < 0 ? "-" : "+");

        msOffset = Math.abs(msOffset);
        msOffset /= 1000; // offset in seconds
        int hours = msOffset / 3600; // offset in hours
        msOffset -= hours * 3600;
        int minutes = msOffset / 60; // offset in minutes

        formatted
                .append(hours < 10 ? "0" : "")
                .append(hours)
                .append(":")
                .append(minutes < 10 ? "0" : "")
                .append(minutes)
                .append(")");

        return formatted.toString();
    }
}
