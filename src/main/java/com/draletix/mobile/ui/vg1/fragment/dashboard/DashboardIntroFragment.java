/*
 * Tutorial overlay built as a DashboardFragment subclass on a layout that repeats the dashboard's
 * controls and adds a container, an arrow, a label and a next button. initView reads INTRO_STEP
 * from the profile JSON, and setupIntro moves the arrow with ConstraintSets and raises the
 * elevation of the control the current step highlights. Any click on a wired control advances the
 * step, writes it back to the profile and then passes the click to the dashboard's own handler.
 * When the step reaches INTRO_STEP_COMPLETE the overlay removes itself; otherwise the next step is
 * drawn after a 100 ms delay. Back presses return true.
 */
package com.draletix.mobile.ui.vg1.fragment.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.utils.Const;
import com.draletix.util.ThreadUtil;

public class DashboardIntroFragment extends DashboardFragment implements View.OnClickListener {

    //========================================================================================================================
    //------------------------------------------------------------ Data Members ---------------------------------------------//
    //========================================================================================================================

    private ConstraintLayout rootContainer;
    private AppCompatButton introNextButton;
    private AppCompatImageView introArrow;
    private AppCompatTextView introLabel;
    /**
     * The 0 is only an initial value; initView replaces it with the step saved in the profile.
     */
    private int introStep = 0;

    //=======================================================================================================================
    //--------------------------------------------------------------- Constructor -------------------------------------------//
    //=======================================================================================================================
    public static DashboardIntroFragment newInstance() {
        return new DashboardIntroFragment();
    }

    public static String newInstanceTag() {
        return DashboardIntroFragment.class.getSimpleName();
    }

    //=======================================================================================================================
    //------------------------------------------------------ Life Cycle Method ----------------------------------------------//
    //=======================================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain every id that DashboardFragment.initView looks up, since
        // super.initView runs against it.
        mainView = inflater.inflate(R.layout.vg1_dashboard_intro, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        // The inherited initView also runs the update check and the update alert. The shared
        // static flags keep those from repeating when this overlay is built.
        super.initView();
        // The step is read from the profile only once. After that this field is the working copy
        // and is written back on each advance.
        introStep = ToysManager.INSTANCE.getIntValueFromProfileJson("INTRO_STEP");

        rootContainer = mainView.findViewById(R.id.rootContainer);
        introArrow = mainView.findViewById(R.id.introArrow);
        introLabel = mainView.findViewById(R.id.introLabel);
        introNextButton = mainView.findViewById(R.id.introNextButton);
        // introNextButton matches none of the dashboard's branches, so the click is passed on to
        // super.onClick without opening any screen.
        introNextButton.setOnClickListener(this);
        setupIntro();
    }

    /**
     * Each branch draws one step, and a step value that matches no constant changes nothing. Every
     * branch lowers the elevation that the step before it raised, which fixes the order profile,
     * info, settings, connected, activity. Because handleIntroStepDone adds one each time, these
     * steps run in that sequence.
     */
    private void setupIntro() {
        if (introStep == Const.INTRO_STEP_PROFILE) {
            introArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vg1_intro_arrow_profile));
            introLabel.setText(R.string.intro_profile_text);
            // clone copies the container's current constraints, so changes applied by earlier
            // steps carry over. Each connect call replaces the arrow's anchor on that side only.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootContainer);
            constraintSet.connect(R.id.introArrow, ConstraintSet.START, R.id.profileButton, ConstraintSet.END, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.TOP, R.id.profileButton, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.BOTTOM, R.id.soundboardButton, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.END, R.id.storiesButton, ConstraintSet.END, 0);
            // getDimension returns pixels as a float, and the cast truncates it to whole pixels
            // for the margin.
            constraintSet.setMargin(R.id.introArrow, ConstraintSet.TOP, (int) getResources().getDimension(com.intuit.sdp.R.dimen._6sdp));
            constraintSet.applyTo(rootContainer);

            profileButton.setBackgroundResource(R.drawable.vg1_info_btn_intro_bg);
            profileButton.setElevation(1);
        } else if (introStep == Const.INTRO_STEP_INFO) {
            introArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vg1_intro_arrow_info));
            introLabel.setText(R.string.intro_info_text);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootContainer);

            constraintSet.connect(R.id.introArrow, ConstraintSet.END, R.id.infoButton, ConstraintSet.START, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.TOP, R.id.infoButton, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.START, R.id.storiesButton, ConstraintSet.END, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.BOTTOM, R.id.soundboardButton, ConstraintSet.TOP, 0);
            constraintSet.setMargin(R.id.introArrow, ConstraintSet.TOP, (int) getResources().getDimension(com.intuit.sdp.R.dimen._6sdp));

            constraintSet.applyTo(rootContainer);

            infoButton.setBackgroundResource(R.drawable.vg1_info_btn_intro_bg);
            infoButton.setElevation(1);
            profileButton.setElevation(0);
        } else if (introStep == Const.INTRO_STEP_SETTINGS) {
            introArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vg1_intro_arrow_settings));
            introLabel.setText(R.string.intro_settings_text);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootContainer);

            constraintSet.connect(R.id.introArrow, ConstraintSet.END, R.id.settingsButton, ConstraintSet.START, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.TOP, R.id.settingsButton, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.START, R.id.storiesButton, ConstraintSet.END, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.BOTTOM, R.id.soundboardButton, ConstraintSet.TOP, 0);
            constraintSet.setMargin(R.id.introArrow, ConstraintSet.TOP, (int) getResources().getDimension(com.intuit.sdp.R.dimen._6sdp));

            constraintSet.applyTo(rootContainer);

            settingsButton.setBackgroundResource(R.drawable.vg1_info_btn_intro_bg);
            settingsButton.setElevation(1);
            infoButton.setElevation(0);
        } else if (introStep == Const.INTRO_STEP_CONNECTED) {
            introArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vg1_intro_arrow_connected));
            introLabel.setText(R.string.intro_connected_text);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootContainer);

            // With both the start and end anchored to connectedLabel and the width set to wrap
            // content, the arrow is centered under the label instead of stretched across it.
            constraintSet.constrainWidth(R.id.introArrow, ConstraintSet.WRAP_CONTENT);

            constraintSet.connect(R.id.introArrow, ConstraintSet.START, R.id.connectedLabel, ConstraintSet.START, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.END, R.id.connectedLabel, ConstraintSet.END, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.TOP, R.id.connectedLabel, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(R.id.introArrow, ConstraintSet.BOTTOM, R.id.soundboardButton, ConstraintSet.TOP, 0);

            constraintSet.applyTo(rootContainer);

            // In the connected step the raised control is connectedLabel. The settings button gets
            // the highlight background again, but its elevation goes back to 0.
            settingsButton.setBackgroundResource(R.drawable.vg1_info_btn_intro_bg);
            connectedLabel.setElevation(1);
            settingsButton.setElevation(0);
        } else if (introStep == Const.INTRO_STEP_ACTIVITY) {
            introArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vg1_intro_arrow_activity));
            introArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            introLabel.setText(R.string.intro_activity_text);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootContainer);

            // Clearing the bottom anchor before tying the top to connectedLabel moves the label up
            // to the status area.
            constraintSet.clear(R.id.introLabel, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.introLabel, ConstraintSet.TOP, R.id.connectedLabel, ConstraintSet.TOP, 0);
            constraintSet.applyTo(rootContainer);

            // Each of the three sets is cloned after the previous applyTo, so each one starts from
            // the layout the last one produced. The next button is then placed 10sdp above the
            // moved label.
            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(rootContainer);

            constraintSet1.clear(R.id.introNextButton, ConstraintSet.TOP);
            constraintSet1.connect(R.id.introNextButton, ConstraintSet.BOTTOM, R.id.introLabel, ConstraintSet.TOP, (int) getResources().getDimension(com.intuit.sdp.R.dimen._10sdp));
            constraintSet1.applyTo(rootContainer);

            ConstraintSet constraintSet2 = new ConstraintSet();
            constraintSet2.clone(rootContainer);

            constraintSet2.constrainWidth(R.id.introArrow, ConstraintSet.WRAP_CONTENT);

            constraintSet2.connect(R.id.introArrow, ConstraintSet.START, R.id.connectedLabel, ConstraintSet.START, 0);
            constraintSet2.connect(R.id.introArrow, ConstraintSet.END, R.id.connectedLabel, ConstraintSet.END, 0);
            constraintSet2.connect(R.id.introArrow, ConstraintSet.TOP, R.id.introLabel, ConstraintSet.BOTTOM, 0);
            constraintSet2.connect(R.id.introArrow, ConstraintSet.BOTTOM, R.id.soundboardButton, ConstraintSet.TOP, 0);
            constraintSet2.applyTo(rootContainer);

            settingsButton.setBackgroundResource(R.drawable.vg1_info_btn_intro_bg);
            connectedLabel.setElevation(0);
            // All menu buttons are raised to 1 for this step, while the next button and the arrow
            // at 2 stay drawn above them.
            soundboardButton.setElevation(1);
            storiesButton.setElevation(1);
            tutorialButton.setElevation(1);
            newGamesButton.setElevation(1);
            faqsButton.setElevation(1);

            introNextButton.setElevation(2);
            introArrow.setElevation(2);
        }
    }

    @Override
    public void onClick(View view) {
        // The step is advanced and saved before the dashboard handler runs. Tapping any wired
        // control, not just the next button, therefore counts as finishing the current step.
        handleIntroStepDone();
        super.onClick(view);
    }

    private void handleIntroStepDone() {
        // For example, if introStep is one below INTRO_STEP_COMPLETE, this increment reaches it
        // and the overlay is removed. The value is stored as a string and read back as an int by
        // getIntValueFromProfileJson.
        introStep++;
        ToysManager.INSTANCE.updateProfileJson("INTRO_STEP", String.valueOf(introStep));
        if (introStep >= Const.INTRO_STEP_COMPLETE) {
            // Removes the overlay through the activity with navigation type 1.
            getBaseActivity().removeFragment(1);
        } else {
            // The next step is drawn 100 ms later on the main thread, not straight away inside the
            // click handler.
            ThreadUtil.runOnMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    setupIntro();
                }
            }, 100L);
        }
    }

    //=======================================================================================================================
    //--------------------------------------------------------------- Functions ---------------------------------------------//
    //=======================================================================================================================
    @Override
    public String defineUniqueKey() {
        // Returns this subclass's own name, so its key differs from the dashboard's.
        return getClass().getSimpleName();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case, so back presses never take the intro away; only advancing
        // the steps removes it.
        return true;
    }
}
