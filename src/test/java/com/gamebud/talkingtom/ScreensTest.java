/*
 * Exercises dashboard screens that need no toy action, plus screens added over the dashboard
 * through MainActivity.addFragment. dashboard() launches a connected dashboard and keeps its toy
 * in the field, so a test can read what the toy received. click, nextOutsideIntent and
 * checkInfoBubble come from TermsTest: click opens a screen by a button and returns the new top
 * fragment. The helpers here read list labels in order, send a raw touch pair, and find the
 * player's WebView, whose JavaScript bridge the tutorial test calls by hand.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.idle;
import static com.gamebud.talkingtom.AppTestSupport.top;
import static com.gamebud.talkingtom.TermsTest.checkInfoBubble;
import static com.gamebud.talkingtom.TermsTest.click;
import static com.gamebud.talkingtom.TermsTest.nextOutsideIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.PairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.ToyPairingFailedFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.UpdateToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.AgeFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TimeZoneFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.ConnectWifiFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.WifiNetworksFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.FaqsFragment;
import com.draletix.mobile.ui.vg1.fragment.game.GamesAdapter;
import com.draletix.mobile.ui.vg1.fragment.game.NewGamesFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.vg1.fragment.soundboard.PlayActivityFragment;
import com.draletix.mobile.ui.vg1.fragment.tutorial.TutorialFragment;
import com.draletix.util.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import standin.Toy;

/**
 * Jobs 10, 11 and 12: the dashboard's screens that need no toy, opened from a connected dashboard;
 * job 21's PlayActivityFragment, which no code opens, added over it through the activity; and the
 * info bubbles of the setup screens, added the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Set by dashboard() and read later, for instance for the handles the toy has played.
     */
    Toy toy;

    MainActivity dashboard() throws Exception {
        // The toy is stored in the field before launch, and the dashboard then has up to 10 s to
        // come to the top.
        toy = standIns.onlineToy("gamebud_tt_0002");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        assertTrue(AppTestSupport.waitFor(() -> top(activity) instanceof DashboardFragment, 10000));
        return activity;
    }

    static List<String> rows(RecyclerView list, int textId) {
        // Only attached children are read, so the result lists the rows laid out now, not every
        // adapter item; each child must contain a view with textId.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void tap(View view) {
        // A down at time 0 and an up 10 ms later, both at point (1,1), go through the touch path
        // rather than performClick, so the row's own touch handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The player's page view inside the YouTubePlayerView. */
    static WebView find(View view) {
        // The search is depth first and checks children before the view itself, returning the
        // first WebView found; for a view that is not a group the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void newGamesOpenTheirPageUnlessComingSoon() throws Exception {
        MainActivity activity = dashboard();
        Fragment games = click(activity, R.id.newGamesButton);
        assertEquals(NewGamesFragment.class, games.getClass());
        RecyclerView list = games.getView().findViewById(R.id.gamesRecyclerView);
        // Four games are listed: the row at index 1 links to a page, and the row at index 3 is
        // coming soon.
        assertEquals(4, list.getAdapter().getItemCount());

        tap(list.getChildAt(1));
        // Tapping row 1 starts an ACTION_VIEW intent whose data is the game's page.
        Intent open = nextOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.toymaker.example/games/puzzle", open.getDataString());

        // Position 3 may not be laid out yet, so the list is scrolled and idled before its holder
        // is looked up.
        list.scrollToPosition(3);
        idle(300);
        View maze = list.findViewHolderForAdapterPosition(3).itemView;
        TextView comingSoon = maze.findViewById(R.id.comingSoonLabel);
        assertEquals(View.VISIBLE, comingSoon.getVisibility());
        assertEquals(activity.getString(R.string.coming_soon), comingSoon.getText().toString());
        // A coming-soon row shows its label and puts a colour filter on the image, while row 2
        // hides the label; tapping the coming-soon row sends no intent.
        assertNotNull(((ImageView) maze.findViewById(R.id.gameImage)).getDrawable().getColorFilter());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.comingSoonLabel).getVisibility());
        tap(maze);
        assertNull(nextOutsideIntent());

        // the maze's row, recycled for an enabled game, is tappable and says nothing of coming soon
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(3);
        ((GamesAdapter) list.getAdapter()).onBindViewHolder((GamesAdapter.GameViewHolder) recycled, 1);
        assertEquals(View.GONE, comingSoon.getVisibility());
        tap(maze);
        assertEquals("https://www.toymaker.example/games/puzzle", nextOutsideIntent().getDataString());
        // with no app for the page the tap opens nothing and the screen stays
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(list.getChildAt(1));
        assertNull(nextOutsideIntent());
        assertEquals(games, top(activity));
        // The setting is turned back off before the info bubble is checked.
        shadowOf(activity.getApplication()).checkActivities(false);
        checkInfoBubble(activity, R.string.games_info);
    }

    @Test
    public void dpConvertToSpAtTheFontScale() {
        Context context = RuntimeEnvironment.getApplication();
        // With scaledDensity at twice density, 20 dp gives 20 × density px, and dividing by 2 ×
        // density gives 10 sp.
        context.getResources().getDisplayMetrics().scaledDensity = 2 * context.getResources().getDisplayMetrics().density;
        assertEquals(10, Utils.convertDpToSp(20, context));
    }

    @Test
    public void faqsSearchAndExpand() throws Exception {
        MainActivity activity = dashboard();
        Fragment faqs = click(activity, R.id.faqsButton);
        assertEquals(FaqsFragment.class, faqs.getClass());
        RecyclerView list = faqs.getView().findViewById(R.id.faqsRecyclerView);
        EditText search = faqs.getView().findViewById(R.id.searchInput);
        // Five FAQs are listed, and the first row's label is the charge question.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.faq_charge_question), rows(list, R.id.categoryLabel).get(0));

        search.setText("switch");
        idle(300);
        // "switch" matches the pair and update questions, "switched" only the update one, and an
        // empty query brings back all five.
        assertEquals(List.of(activity.getString(R.string.faq_pair_question),
                activity.getString(R.string.faq_update_question)), rows(list, R.id.categoryLabel));
        search.setText("switched");
        idle(300);
        assertEquals(List.of(activity.getString(R.string.faq_update_question)), rows(list, R.id.categoryLabel));
        search.setText("Switch");
        idle(300);
        // The capitalised query gives the same two rows, so the search ignores case.
        assertEquals(2, list.getChildCount());
        search.setText("");
        idle(300);
        assertEquals(5, list.getChildCount());

        // The third row starts collapsed. One click opens it to show the Wi-Fi answer and a second
        // click closes it again; the child is looked up afresh after each idle because the list
        // may rebind its views.
        View row = list.getChildAt(2);
        View answer = row.findViewById(R.id.descLayout);
        assertEquals(View.GONE, answer.getVisibility());
        row.performClick();
        idle(500);
        answer = list.getChildAt(2).findViewById(R.id.descLayout);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(activity.getString(R.string.faq_wifi_answer),
                ((TextView) list.getChildAt(2).findViewById(R.id.categoryDescLabel)).getText().toString());
        list.getChildAt(2).performClick();
        idle(500);
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.descLayout).getVisibility());
        checkInfoBubble(activity, R.string.faq_info);
    }

    @Test
    public void tutorialPausesWhenSettingsOpen() throws Exception {
        MainActivity activity = dashboard();
        Fragment tutorial = click(activity, R.id.tutorialButton);
        assertEquals(TutorialFragment.class, tutorial.getClass());
        View player = tutorial.getView().findViewById(R.id.playerView);
        assertNotNull(player);
        // The system's sticky connectivity broadcast lets the player load its page; the page's
        // script then reports through the library's bridge that the player is ready.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(300);
        // find goes from playerView to the WebView inside it, and the bridge is the JavaScript
        // interface the player library registered under YouTubePlayerBridge.
        ShadowWebView web = shadowOf(find(player));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) web.getJavascriptInterface("YouTubePlayerBridge");
        // The test makes both calls the page's script would make, API ready first and player ready
        // second.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle(300);
        // the layout's video is cued, not played, once the player is ready
        assertEquals("javascript:cueVideo('VIDEO_ID', 0.0)", web.getLastLoadedUrl());
        checkInfoBubble(activity, R.string.tutorial_info);
        assertEquals(SettingsFragment.class, click(activity, R.id.settingsButton).getClass());
        // Opening settings over the tutorial pauses the video, which shows as the last URL loaded
        // into the WebView.
        assertEquals("javascript:pauseVideo()", web.getLastLoadedUrl());
    }

    @Test
    public void playActivitySendsTypedHandlesAndKeepsTheLastFive() throws Exception {
        MainActivity activity = dashboard();
        Fragment dashboard = top(activity);
        PlayActivityFragment play = PlayActivityFragment.newInstance();
        // The fragment is added at index 1 over the dashboard and must be on top once the idle is
        // over.
        activity.addFragment(play, 1);
        idle(500);
        assertEquals(play, top(activity));
        // Play with an empty input shows a dialog asking for a valid activity.
        click(activity, R.id.playButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.enter_valid_activity), shadowOf(dialog).getMessage().toString());
        // the button's word shows in the theme's accent, not white on the white dialog
        assertEquals(activity.getColor(R.color.vg1_dark_green),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());

        EditText input = play.getView().findViewById(R.id.activityInput);
        // Six handles are played, but the history keeps only the last five, handle_2 to handle_6,
        // with the oldest dropped.
        for (int i = 1; i <= 6; i++) {
            input.setText("handle_" + i);
            click(activity, R.id.playButton);
        }
        RecyclerView history = play.getView().findViewById(R.id.recyclerView);
        assertEquals(List.of("handle_2", "handle_3", "handle_4", "handle_5", "handle_6"),
                rows(history, R.id.activityLabel));
        // Replaying the first history row sends handle_2 again, so the toy has seven plays and
        // handle_2 becomes the fifth history row.
        history.getChildAt(0).findViewById(R.id.playButton).performClick();
        idle(300);
        assertTrue(AppTestSupport.waitFor(() -> toy.getPlayedHandles().size() == 7, 5000));
        assertEquals(List.of("handle_1", "handle_2", "handle_3", "handle_4", "handle_5", "handle_6", "handle_2"),
                toy.getPlayedHandles());
        assertEquals("handle_2", rows(history, R.id.activityLabel).get(4));
        // Back removes the added fragment, and the same dashboard fragment is on top again.
        click(activity, R.id.backButton);
        assertEquals(dashboard, top(activity));
    }

    @Test
    public void infoBubblesOfTheSetupScreens() throws Exception {
        MainActivity activity = dashboard();
        BaseFragment[] screens = {PairingToyFragment.newInstance(false), ToyPairingFailedFragment.newInstance(),
                ConnectWifiFragment.newInstance(), WifiNetworksFragment.newInstance(true),
                TimeZoneFragment.newInstance(false, true), AgeFragment.newInstance(false), UpdateToyFragment.newInstance()};
        // Screens and expected texts are paired by index, and both pairing screens share the
        // charged-toy text.
        int[] texts = {R.string.check_toy_charged_info, R.string.check_toy_charged_info, R.string.connect_wifi_info,
                R.string.select_wifi_info, R.string.timezone_info, R.string.age_info, R.string.update_info};
        for (int i = 0; i < screens.length; i++) {
            activity.addFragment(screens[i], 1);
            idle(500);
            assertEquals(screens[i], top(activity));
            checkInfoBubble(activity, texts[i]);
            // Each screen is removed again at index 1, so the next one is added over the dashboard
            // rather than over the previous screen.
            activity.removeFragment(1);
            idle(300);
        }
    }
}
