/*
 * Main dashboard screen. It inflates the dashboard layout, wires every button to this fragment as
 * click listener, and turns clicks into addFragment calls on the host activity with a navigation
 * type code. It adds UPDATE_STATUS_NOTIFICATION to the parent's connection observers and uses two
 * static flags. One sends the socket update check once per process. The other offers the update
 * dialog at most once per process; that dialog is checked in initView, on update notifications and
 * on return from background. When an enter animation ends and the profile's INTRO_STEP is below
 * INTRO_STEP_COMPLETE, it adds DashboardIntroFragment over itself. The social buttons try the
 * service's app first and fall back to a plain view intent.
 */
package com.draletix.mobile.ui.vg1.fragment.dashboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.objects.GameBudToy;
import com.draletix.mobile.ui.vg1.fragment.faq.FaqsFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.game.NewGamesFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.UpdateToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.ProfileFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.vg1.fragment.soundboard.SoundboardFragment;
import com.draletix.mobile.ui.vg1.fragment.stories.StoriesFragment;
import com.draletix.mobile.ui.vg1.fragment.tutorial.TutorialFragment;
import com.draletix.mobile.utils.Const;
import com.draletix.mobile.utils.Util;
import com.draletix.objects.Toy;
import com.draletix.socketio.OP;

import timber.log.Timber;

public class DashboardFragment extends BaseDashboardFragment implements View.OnClickListener {

    //========================================================================================================================
    //------------------------------------------------------------ Data Members ---------------------------------------------//
    //========================================================================================================================
    private static boolean firstRunPassed = false;
    /**
     * Both flags are static, so they live as long as the process and are shared by every dashboard
     * instance, including DashboardIntroFragment. Only a process restart resets them.
     */
    private static boolean updateAlertShown = false;

    /**
     * Protected so that DashboardIntroFragment can restyle and raise these same views for its
     * highlights.
     */
    protected AppCompatImageView profileButton;
    protected AppCompatImageView settingsButton;
    protected AppCompatTextView infoButton;
    protected SoundboardButton soundboardButton;
    protected DashboardMenuButton storiesButton;
    protected DashboardMenuButton tutorialButton;
    protected DashboardMenuButton newGamesButton;
    protected DashboardMenuButton faqsButton;
    protected SocialMediaButton facebookButton;
    protected SocialMediaButton youtubeButton;
    protected SocialMediaButton instagramButton;

    //=======================================================================================================================
    //--------------------------------------------------------------- Constructor -------------------------------------------//
    //=======================================================================================================================
    public static DashboardFragment newInstance() {
        // Takes no arguments and sets no bundle; all state comes from ToysManager at view time.
        return new DashboardFragment();
    }

    public static String newInstanceTag(){
        // Gives the plain class name, the same string defineUniqueKey returns for this class.
        return  DashboardFragment.class.getSimpleName();
    }

    //=======================================================================================================================
    //------------------------------------------------------ Life Cycle Method ----------------------------------------------//
    //=======================================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView must be set before initView, because every initView in the hierarchy calls
        // findViewById on it.
        mainView = inflater.inflate(R.layout.vg1_dashboard, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        // Runs the base chain first. That registers the connection and update-status observers
        // through addObservers and fills connectedLabel.
        super.initView();
        // init main views.
        infoButton = mainView.findViewById(R.id.infoButton);
        // Each button uses this fragment as listener. DashboardIntroFragment overrides onClick, so
        // in the intro the clicks reach its handler first.
        infoButton.setOnClickListener(this);

        settingsButton = mainView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        profileButton = mainView.findViewById(R.id.profileButton);
        profileButton.setOnClickListener(this);

        soundboardButton = mainView.findViewById(R.id.soundboardButton);
        // The soundboard button takes only a label, while the menu buttons below take a label and
        // a drawable.
        soundboardButton.setup(getString(R.string.soundboard));
        soundboardButton.setOnClickListener(this);

        storiesButton = mainView.findViewById(R.id.storiesButton);
        storiesButton.setup(getString(R.string.stories), R.drawable.vg1_stories);
        storiesButton.setOnClickListener(this);

        tutorialButton = mainView.findViewById(R.id.tutorialButton);
        tutorialButton.setup(getString(R.string.tutorial), R.drawable.vg1_tutorial);
        tutorialButton.setOnClickListener(this);

        newGamesButton = mainView.findViewById(R.id.newGamesButton);
        newGamesButton.setup(getString(R.string.new_games), R.drawable.vg1_new_games);
        newGamesButton.setOnClickListener(this);

        faqsButton = mainView.findViewById(R.id.faqsButton);
        faqsButton.setup(getString(R.string.faqs), R.drawable.vg1_faqs);
        faqsButton.setOnClickListener(this);

        // The social buttons get no setup call; only the click listener is set.
        facebookButton = mainView.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(this);

        youtubeButton = mainView.findViewById(R.id.youtubeButton);
        youtubeButton.setOnClickListener(this);

        instagramButton = mainView.findViewById(R.id.instagramButton);
        instagramButton.setOnClickListener(this);

        // DashboardIntroFragment runs this initView too. The static flag makes the update check go
        // out once per process, not once per dashboard or intro view.
        if (!firstRunPassed) {
            firstRunPassed = true;
            ToysManager.INSTANCE.postMessageOnSocket(OP.CHECK_FOR_UPDATES);
        }

        // check and show update alert if exist
        checkAndShowUpdateAlert();

    }

    @Override
    protected void addObservers() {
        super.addObservers();
        // The parent adds the three connection notifications. This adds the fourth, and
        // removeObservers takes the same four away.
        ObservationCenter.INSTANCE.addObserver("UPDATE_STATUS_NOTIFICATION", this);
    }

    @Override
    protected void removeObservers() {
        super.removeObservers();
        ObservationCenter.INSTANCE.removeObserver("UPDATE_STATUS_NOTIFICATION", this);
    }

    @Override
    public void onClick(View view) {
        if(view == profileButton){
            // Most screens open with navigation type 1. The info screen uses 5, the intro 0 and
            // the update screen 2. The codes are passed through to the activity as they are.
            getBaseActivity().addFragment(ProfileFragment.newInstance(), 1);
        } else if(view == settingsButton){
            getBaseActivity().addFragment(SettingsFragment.newInstance(), 1);
        } else if(view == soundboardButton){
            getBaseActivity().addFragment(SoundboardFragment.newInstance(), 1);
        } else if(view == storiesButton){
            getBaseActivity().addFragment(StoriesFragment.newInstance(), 1);
        } else if (view == tutorialButton) {
            getBaseActivity().addFragment(TutorialFragment.newInstance(), 1);
        } else if(view == newGamesButton){
            getBaseActivity().addFragment(NewGamesFragment.newInstance(), 1);
        } else if(view == infoButton){
            // Distance from the right edge of mainView to the horizontal center of infoButton. For
            // a width of 1080, a button right edge of 1000 and a button width of 80, this gives
            // (1080 - 1000) + 40 = 120, which InfoFragment receives.
            int distanceFromTheRight = (mainView.getWidth() - infoButton.getRight()) + (infoButton.getWidth() / 2);
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.dashboard_info), distanceFromTheRight), 5);
        } else if(view == faqsButton){
            getBaseActivity().addFragment(FaqsFragment.newInstance(), 1);
        } else if(view == youtubeButton) {
            // Each social link follows the app-then-plain-intent pattern described on
            // openInstagramLink.
            openYoutubeLink();
        } else if(view == facebookButton) {
            openFacebookLink();
        } else if(view == instagramButton) {
            openInstagramLink();
        }
    }

    /**
     * Tries the service's own app first via setPackage. If that app is absent,
     * ActivityNotFoundException leads to an untargeted view intent; with no app for that either,
     * it is logged. Other exceptions are only logged.
     */
    private void openInstagramLink() {
        String instagramPageURL = "https://www.instagram.com/example_toys/";
        Uri uri = Uri.parse(instagramPageURL);
        Intent instagramPageIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramPageIntent.setPackage("com.instagram.android");
        try {
            startActivity(instagramPageIntent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_toys/")));
            } catch (ActivityNotFoundException noBrowser) {
                Timber.w(noBrowser);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Follows the same pattern as openInstagramLink. The fallback intent parses its own copy of
     * the URL literal, so the two strings must be changed together.
     */
    private void openFacebookLink() {
        String facebookPageURL = "https://www.facebook.com/example_toys";
        Uri uri = Uri.parse(facebookPageURL);
        Intent facebookPageIntent = new Intent(Intent.ACTION_VIEW, uri);
        facebookPageIntent.setPackage("com.facebook.katana");
        try {
            startActivity(facebookPageIntent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example_toys")));
            } catch (ActivityNotFoundException noBrowser) {
                Timber.w(noBrowser);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Follows the same pattern as openFacebookLink, with the same duplicated URL literal in the
     * fallback.
     */
    private void openYoutubeLink() {
        String youtubePageURL = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
        Uri uri = Uri.parse(youtubePageURL);
        Intent youTubePageIntent = new Intent(Intent.ACTION_VIEW, uri);
        youTubePageIntent.setPackage("com.google.android.youtube");
        try {
            startActivity(youTubePageIntent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
            } catch (ActivityNotFoundException noBrowser) {
                Timber.w(noBrowser);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    //=======================================================================================================================
    //--------------------------------------------------------------- Functions ---------------------------------------------//
    //=======================================================================================================================
    @Override
    public String defineUniqueKey() {
        // Uses getClass, so a subclass that did not override this would return its own name rather
        // than this class's.
        return getClass().getSimpleName();
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Shown without an animation (none given, or restored): there is no resource to load.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Only an enter animation leads to the intro check: after an exit (the dashboard replaced by
        // the update or pairing screen) the intro would cover the new screen.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // The listener captures the enter argument of this call, so each loaded animation
        // remembers whether it was an enter or an exit.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INTRO_STEP is read at the moment the animation ends, so a step saved by the
                // intro is already taken into account here.
                if (enter && ToysManager.INSTANCE.getIntValueFromProfileJson("INTRO_STEP") < Const.INTRO_STEP_COMPLETE) {
                    getBaseActivity().addFragment(DashboardIntroFragment.newInstance(), 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    public void handleNotification(String notification, Object... args) {
        // The parent keeps the connection label current first. Only then is the update-status case
        // handled.
        super.handleNotification(notification, args);
        if ("UPDATE_STATUS_NOTIFICATION".equals(notification)) {
            // check updates and show alert for update.
            checkAndShowUpdateAlert();
        }
    }

    @Override
    public void onVisibleFromBackground() {
        super.onVisibleFromBackground();
        // Returning from background is another point at which a pending update can be offered,
        // subject to the same once-per-process flag.
        checkAndShowUpdateAlert();
    }

    private void checkAndShowUpdateAlert() {
        // check this alert has been shown before or not. we need to show this alert one time during app session.
        if (!updateAlertShown) {
            // The toy returned by ToysManager is used without a null check.
            GameBudToy litePlusToy = ToysManager.INSTANCE.getToy();
            int firmwareUpdateStatus = litePlusToy.getFirmwareUpdateStatus();
            int contentUpdateStatus = litePlusToy.getContentUpdateStatus();
            // Either status equal to Toy.UPDATE_AVAILABLE is enough. No other status value opens
            // the dialog.
            if(firmwareUpdateStatus == Toy.UPDATE_AVAILABLE || contentUpdateStatus == Toy.UPDATE_AVAILABLE) {
                // The flag is set before the dialog appears, so a second notification arriving
                // while it is open cannot stack another one. It also stays set if the user picks
                // NO, so declining suppresses the offer for the rest of the process.
                updateAlertShown = true;
                // The NO button passes a null listener, so choosing it runs no code in this
                // fragment.
                Util.showDialog(getContext(), getString(R.string.update_available),
                        getString(R.string.update_available_message), getString(R.string.YES), (dialog, which) -> {
                            Timber.d("Start update from alert");
                            // START_UPDATES is sent before the navigation. The update screen then
                            // replaces the root fragment under its own unique key with navigation
                            // type 2.
                            ToysManager.INSTANCE.postMessageOnSocket(OP.START_UPDATES);
                            UpdateToyFragment updateToyFragment = UpdateToyFragment.newInstance();
                            getBaseActivity().replaceRootFragment(updateToyFragment, updateToyFragment.defineUniqueKey(), 2);
                        }, getString(R.string.NO), null);
            }
        }
    }
}
