/*
 * Checks the dashboard a returning user reaches, with a paired online toy stored through
 * DashboardSupport before launch. The tests follow the connected label as the toy drops and
 * rejoins Wi-Fi. They walk the five-step intro and check that it resumes from the stored step.
 * They also accept the update alert, open each section button and come back, and check where
 * social links go. Screens are compared by the class of the fragment in rootContainer, read after
 * each tap has idled.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.top;
import static com.gamebud.talkingtom.AppTestSupport.waitFor;
import static com.gamebud.talkingtom.DashboardSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardIntroFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.FaqsFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.game.NewGamesFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.UpdateToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.ProfileFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.vg1.fragment.soundboard.SoundboardFragment;
import com.draletix.mobile.ui.vg1.fragment.stories.StoriesFragment;
import com.draletix.mobile.ui.vg1.fragment.tutorial.TutorialFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import standin.Toy;

/** Job 7: the dashboard of a returning user, against the server and toy stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void connectedLabelFollowsTheToy() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0701");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        TextView label = activity.findViewById(R.id.connectedLabel);
        // The label starts as connected because the toy comes from onlineToy. It changes only
        // after the app notices the toy's Wi-Fi state, hence the 5 s waits.
        assertEquals(activity.getString(R.string.connected), label.getText().toString());
        toy.dropWifi();
        assertTrue(waitFor(() -> label.getText().toString().equals(activity.getString(R.string.disconnected)), 5000));
        toy.joinWifi("HomeWifi", "secret");
        assertTrue(waitFor(() -> label.getText().toString().equals(activity.getString(R.string.connected)), 5000));
    }

    @Test
    public void introWalksFiveStepsKeptInTheProfile() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0702");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, false);
        assertEquals(DashboardIntroFragment.class, top(activity).getClass());
        // The intro's view is read once, so the loop relies on the same fragment staying on top
        // for all five steps.
        View intro = top(activity).getView();
        TextView label = intro.findViewById(R.id.introLabel);
        int[] texts = {R.string.intro_profile_text, R.string.intro_info_text, R.string.intro_settings_text,
                R.string.intro_connected_text, R.string.intro_activity_text};
        for (int text : texts) {
            assertEquals(activity.getString(text), label.getText().toString());
            activity.onBackPressed();   // back does not dismiss the intro
            assertEquals(DashboardIntroFragment.class, top(activity).getClass());
            tap(intro.findViewById(R.id.introNextButton));
        }
        assertEquals(DashboardFragment.class, top(activity).getClass());
        // Step 5 must reach both the locally stored profile and the toy's profile JSON. The test
        // waits up to 8 s for both to hold.
        assertTrue(waitFor(() -> "5".equals(DashboardSupport.stored("INTRO_STEP"))
                && "5".equals(toy.getProfileJson().get("INTRO_STEP")), 8000));
    }

    @Test
    public void introResumesAtTheStoredStep() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0706");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, false);
        View intro = top(activity).getView();
        tap(intro.findViewById(R.id.introNextButton));
        tap(intro.findViewById(R.id.introNextButton));
        // Two taps store step 2. After relaunch the third text, intro_settings_text, shows,
        // because the texts are counted from 0.
        assertTrue(waitFor(() -> "2".equals(DashboardSupport.stored("INTRO_STEP")), 8000));
        MainActivity again = AppTestSupport.launch().get();
        TextView label = top(again).getView().findViewById(R.id.introLabel);
        assertEquals(again.getString(R.string.intro_settings_text), label.getText().toString());
    }

    @Test
    public void updateAlertStartsTheUpdate() throws Exception {
        // The alert and the status request go out once per process (static flags): a new process here.
        for (String flag : new String[]{"updateAlertShown", "firstRunPassed"}) {
            // setBoolean with a null target writes the static field. getDeclaredField throws if a
            // flag is renamed, so the test fails at once.
            Field field = DashboardFragment.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        Toy toy = standIns.onlineToy("gamebud_tt_0703");
        // The update is ended explicitly below through finishUpdate, after the update screen has
        // been checked.
        toy.setUpdateStatus(1, 0);
        toy.setUpdateDelay(-1);
        // A first run: the unfinished intro must not come back over the update screen.
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, false);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // The positive button accepts the update. The toy then reports that it is updating, and
        // UpdateToyFragment is on top instead of the unfinished intro.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(waitFor(toy::isUpdating, 5000));
        assertEquals(UpdateToyFragment.class, top(activity).getClass());
        toy.finishUpdate();
        View next = top(activity).getView().findViewById(R.id.nextButton);
        // The next button is awaited after the update finishes. Tapping it must return to the
        // dashboard, not to the intro.
        assertTrue(waitFor(() -> next.getVisibility() == View.VISIBLE, 5000));
        tap(next);
        assertTrue(top(activity) instanceof DashboardFragment);
    }

    @Test
    public void buttonsOpenEverySection() throws Exception {
        MainActivity activity = DashboardSupport.launchDashboard(standIns, standIns.onlineToy("gamebud_tt_0704"), true);
        View dashboard = top(activity).getView();
        int[] buttons = {R.id.profileButton, R.id.settingsButton, R.id.soundboardButton, R.id.storiesButton,
                R.id.tutorialButton, R.id.newGamesButton, R.id.faqsButton, R.id.infoButton};
        Class<?>[] screens = {ProfileFragment.class, SettingsFragment.class, SoundboardFragment.class,
                StoriesFragment.class, TutorialFragment.class, NewGamesFragment.class, FaqsFragment.class,
                InfoFragment.class};
        // buttons and screens are parallel arrays. Each tap is undone with back, so every button
        // is tried from the dashboard.
        for (int i = 0; i < buttons.length; i++) {
            tap(dashboard.findViewById(buttons[i]));
            assertEquals(screens[i], top(activity).getClass());
            activity.onBackPressed();
            AppTestSupport.idle(1000);
            assertEquals(DashboardFragment.class, top(activity).getClass());
        }
        // shown with no custom animation, as a restored screen is
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.rootContainer, DashboardFragment.newInstance()).commitNow();
        // Idling after commitNow lets any pending work from the replacement run before the check.
        AppTestSupport.idle(1000);
        assertEquals(DashboardFragment.class, top(activity).getClass());
    }

    @Test
    public void socialLinksOpenTheAppElseTheBrowser() throws Exception {
        MainActivity activity = DashboardSupport.launchDashboard(standIns, standIns.onlineToy("gamebud_tt_0705"), true);
        // With checkActivities on, startActivity fails unless a matching activity is registered,
        // so the two viewers added below decide where links can go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Both packages get an https VIEW filter in the default category, so either one can handle
        // a web link.
        for (String pkg : new String[]{"com.example.browser", "com.facebook.katana"}) {
            ComponentName viewer = new ComponentName(pkg, pkg + ".View");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("https");
            packages.addActivityIfNotPresent(viewer);
            packages.addIntentFilterForActivity(viewer, filter);
        }
        tap(activity.findViewById(R.id.facebookButton));
        Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first social link is addressed directly to the installed app's package.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("https://www.facebook.com/example_toys", facebook.getDataString());
        tap(activity.findViewById(R.id.youtubeButton));
        Intent youtube = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // No package is set on the second link, so resolution is left to any https viewer.
        assertNull(youtube.getPackage());
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", youtube.getDataString());
    }
}
