/*
 * Walks the screens that need no toy: battery, terms acceptance, turn-on, start pairing with its
 * info bubble and about page, plus three in-app web pages. click taps a view of the current top
 * fragment, idles 500 ms and returns the new top, so each step builds on the screen left by the
 * previous click. nextOutsideIntent takes intents started through the application, one per call,
 * in the order they were started. checkInfoBubble opens the bubble, compares its text and checks
 * that a tap on it leaves the same fragment instance on top.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.idle;
import static com.gamebud.talkingtom.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draletix.UserDefaults;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.AboutAppFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.BatteryChargeFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.StartPairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TurnOnToyFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.TroubleshootingFragment;
import com.draletix.mobile.ui.vg1.fragment.terms.AcceptTermsFragment;
import com.draletix.mobile.ui.vg1.fragment.terms.PrivacyFragment;
import com.draletix.mobile.ui.vg1.fragment.terms.TermsFragment;
import com.draletix.mobile.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Job 2 (terms, about app) and the in-app web pages of job 21: screens that need no toy. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    /** Clicks a view of the top screen and lets the transaction run. */
    static Fragment click(MainActivity activity, int id) {
        // The top fragment's view must contain the id, or findViewById returns null and the click
        // throws.
        top(activity).getView().findViewById(id).performClick();
        idle(500);
        return top(activity);
    }

    static Intent nextOutsideIntent() {
        // Each call removes the intent it returns, so calls must follow the taps one to one, or an
        // older intent is compared.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The info button opens a bubble with the screen's text; a tap on the bubble closes it. */
    static void checkInfoBubble(MainActivity activity, int textRes) {
        // This fragment is kept so it can be compared by identity later; closing the bubble must
        // not replace or recreate the screen underneath.
        Fragment screen = top(activity);
        Fragment info = click(activity, R.id.infoButton);
        assertEquals(InfoFragment.class, info.getClass());
        TextView label = info.getView().findViewById(R.id.infoLabel);
        assertEquals(activity.getString(textRes), label.getText().toString());
        // The tap goes to the bubble's root view, not to one of its labels.
        info.getView().performClick();
        idle(500);
        assertEquals(screen, top(activity));
    }

    @Test
    public void acceptingTheTermsLeadsToPairing() {
        MainActivity activity = AppTestSupport.launch().get();
        assertEquals(BatteryChargeFragment.class, top(activity).getClass());
        // On the first launch the battery screen's next button leads to terms acceptance.
        assertEquals(AcceptTermsFragment.class, click(activity, R.id.nextButton).getClass());

        // The terms and policy buttons start outside ACTION_VIEW intents rather than pushing
        // fragments, so the top screen stays the same.
        click(activity, R.id.termsButton);
        Intent terms = nextOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.toycompany.example/terms", terms.getDataString());
        click(activity, R.id.policyButton);
        assertEquals("https://www.toycompany.example/privacy", nextOutsideIntent().getDataString());

        // Accepting stores KEY_HAS_ACCEPTED_TERMS as true and moves on to TurnOnToyFragment.
        assertEquals(TurnOnToyFragment.class, click(activity, R.id.acceptButton).getClass());
        assertTrue(UserDefaults.getBoolean(Const.KEY_HAS_ACCEPTED_TERMS));
        Fragment startPairing = click(activity, R.id.nextButton);
        assertEquals(StartPairingToyFragment.class, startPairing.getClass());
        checkInfoBubble(activity, R.string.setup_screen_info);

        Fragment about = click(activity, R.id.aboutButton);
        assertEquals(AboutAppFragment.class, about.getClass());
        TextView version = about.getView().findViewById(R.id.versionLabel);
        // The version text here is fixed at "1.0 (1)", while the settings test builds it from
        // Utils.bundleVersion().
        assertEquals(activity.getString(R.string.version) + " 1.0 (1)", version.getText().toString());
        click(activity, R.id.backButton);
        // Back must return the very same start-pairing instance.
        assertEquals(startPairing, top(activity));
    }

    @Test
    public void webPagesLoadBehindTheSpinnerAndGoBack() {
        MainActivity activity = AppTestSupport.launch().get();
        Fragment root = top(activity);
        BaseFragment[] pages = {TermsFragment.newInstance(), PrivacyFragment.newInstance(),
                TroubleshootingFragment.newInstance()};
        String[] urls = {"https://www.toycompany.example/terms", "https://www.toycompany.example/privacy",
                "https://www.toymaker.example/support"};
        for (int i = 0; i < pages.length; i++) {
            // Each page is pushed onto the launch screen, so the back button at the end of the
            // loop must bring that same root back.
            activity.addFragment(pages[i], 1);
            idle(500);
            assertEquals(pages[i], top(activity));
            View spinner = pages[i].getView().findViewById(R.id.activityIndicator);
            // ShadowWebView records the URL that was asked for without loading anything, so the
            // test can compare it directly.
            ShadowWebView web = shadowOf((WebView) pages[i].getView().findViewById(R.id.termsWebView));
            assertEquals(urls[i], web.getLastLoadedUrl());
            assertEquals(View.VISIBLE, spinner.getVisibility());
            // The chrome client's progress callback is called by hand with a null WebView: at 60
            // the spinner stays, and at 100 it is hidden.
            web.getWebChromeClient().onProgressChanged(null, 60);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            web.getWebChromeClient().onProgressChanged(null, 100);
            assertEquals(View.GONE, spinner.getVisibility());
            // Going back pops the page, so the next pass of the loop starts again from the root.
            click(activity, R.id.backButton);
            assertEquals(root, top(activity));
        }
    }
}
