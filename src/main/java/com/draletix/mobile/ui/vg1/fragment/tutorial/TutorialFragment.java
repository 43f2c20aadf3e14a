/*
 * Shows a tutorial screen with an embedded YouTube player view plus back, info and settings
 * controls, built on the dashboard base fragment. onCreateView inflates the layout and calls
 * initView, which points the three controls at onClick and registers this fragment as the player's
 * full-screen and event listener. The player object arrives later through a callback and is cached
 * in youTubePlayer, so it stays null until the player is ready. onClick and onReady both pause the
 * video when another screen is on top of this one.
 */
package com.draletix.mobile.ui.vg1.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.draletix.mobile.ui.vg1.fragment.dashboard.BaseDashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.views.BackButton;

public class TutorialFragment extends BaseDashboardFragment implements View.OnClickListener, YouTubePlayerFullScreenListener,
        YouTubePlayerListener {

    private BackButton backButton;
    private AppCompatTextView infoButton;
    private AppCompatImageView settingsButton;

    private YouTubePlayerView playerView;
    /**
     * Null until the ready callback set up in initView fires; only the settings click reads it,
     * and it checks for null first.
     */
    private YouTubePlayer youTubePlayer;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment TutorialFragment.
     */
    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    public static String newInstanceTag() {
        // Matches defineUniqueKey for an instance of this exact class; an instance of a subclass
        // would report its own name from defineUniqueKey instead.
        return TutorialFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_tutorial, container, false);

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
        settingsButton = mainView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        playerView = mainView.findViewById(R.id.playerView);
        // Registers the player view as an observer of this fragment's lifecycle, so the library's
        // view receives the fragment's lifecycle events.
        getLifecycle().addObserver(playerView);

        playerView.addFullScreenListener(this);
        playerView.addYouTubePlayerListener(this);

        // This callback may run well after initView returns; until it does, youTubePlayer stays
        // null.
        playerView.getYouTubePlayerWhenReady(youTubePlayer -> {
            this.youTubePlayer = youTubePlayer;
        });
    }

    @Override
    public void onClick(View v) {
        if (v == infoButton) {
            // Offset is the root width minus the button's right edge (in its parent's coordinates)
            // plus half its width, e.g. 1080 - 1040 + 40 = 80 pixels, the gap from the right side
            // to the button's center when the parent fills mainView.
            int infoOffset = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.tutorial_info),
                    infoOffset), 5);
        } else if (v == backButton) {
            pop(1);
        } else if (v == settingsButton) {
            // Pauses first so the video does not keep playing under the settings screen; the pause
            // is skipped when the player is not ready yet.
            if (youTubePlayer != null)
                youTubePlayer.pause();
            getBaseActivity().addFragment(SettingsFragment.newInstance(), 1);
        }
    }

    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    /**
     * Full-screen events and the remaining player callbacks below are required by the interfaces
     * but need no handling here.
     */
    @Override
    public void onYouTubePlayerEnterFullScreen() {

    }

    @Override
    public void onYouTubePlayerExitFullScreen() {

    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        // If the player finishes loading after another fragment was put on top, for example
        // settings opened quickly, the video is paused at once; the top check uses the same key
        // that defineUniqueKey returns.
        if (!getBaseActivity().isTopFragment(defineUniqueKey())) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer,
                              PlayerConstants.PlayerState playerState) {

    }

    @Override
    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer,
                                        PlayerConstants.PlaybackQuality playbackQuality) {

    }

    @Override
    public void onPlaybackRateChange(YouTubePlayer youTubePlayer,
                                     PlayerConstants.PlaybackRate playbackRate) {

    }

    @Override
    public void onError(YouTubePlayer youTubePlayer,
                        PlayerConstants.PlayerError playerError) {

    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {

    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {

    }

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {

    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {

    }

    @Override
    public void onApiChange(YouTubePlayer youTubePlayer) {

    }
}
