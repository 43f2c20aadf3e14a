/*
 * Screen that lists the games from DataManager in a vertically spaced RecyclerView and has back,
 * info and settings buttons. onCreateView inflates the layout into mainView and then calls
 * initView, which needs mainView already set so it can find each view and register this fragment
 * as their click listener and as the adapter's GameSelectedListener. onClick tells the buttons
 * apart by view identity, and a selected game opens its URL through an ACTION_VIEW intent.
 */
package com.draletix.mobile.ui.vg1.fragment.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.DataManager;
import com.draletix.mobile.objects.Game;
import com.draletix.mobile.ui.vg1.fragment.dashboard.BaseDashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.views.BackButton;
import com.draletix.mobile.utils.Util;

import timber.log.Timber;

public class NewGamesFragment extends BaseDashboardFragment implements
        View.OnClickListener,
        GamesAdapter.GameSelectedListener {

    private BackButton backButton;
    private AppCompatTextView infoButton;
    private AppCompatImageView settingsButton;
    private RecyclerView gamesRecyclerView;

    public static NewGamesFragment newInstance() {
        return new NewGamesFragment();
    }

    public static String newInstanceTag() {
        return NewGamesFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView must be assigned before initView runs, because initView looks up every child
        // view in it.
        mainView = inflater.inflate(R.layout.vg1_new_games, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        // back button
        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // info button
        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);

        // settings button
        settingsButton = mainView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        // games recycle view
        gamesRecyclerView = mainView.findViewById(R.id.gamesRecyclerView);
        // The list is taken from DataManager once, when the view is created, and this fragment
        // receives the selection callbacks.
        gamesRecyclerView.setAdapter(new GamesAdapter(DataManager.INSTANCE.getGames(), this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        gamesRecyclerView.setLayoutManager(linearLayoutManager);
        // The 30 dp gap between rows is converted to pixels for the current screen density.
        gamesRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Util.convertDpToPixels(30.0F, getContext())));
    }

    @Override
    public void onClick(final View view) {
        // Compared by reference against the fields set in initView, so only these three views
        // trigger an action.
        if (view == infoButton) {
            // info
            final int xOffset = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth()/2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.games_info), xOffset), 5);

        } else if (view == backButton) {
            // back
            pop(1);

        } else if (view == settingsButton) {
            // settings
            getBaseActivity().addFragment(SettingsFragment.newInstance(), 1);
        }
    }

    @Override
    public String defineUniqueKey() {
        // Matches the name returned by newInstanceTag.
        return this.getClass().getSimpleName();
    }

    @Override
    public void onGameSelected(Game game) {
        Timber.d("Game selected %s", game.getName());

        // If no installed app can handle the URL, startActivity throws ActivityNotFoundException,
        // which is logged.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getUrl()));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
        }
    }
}
