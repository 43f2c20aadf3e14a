/*
 * Lists the stories with info, back and settings buttons, and starts a story on the toy when an
 * unlocked one is tapped. initView reads the stories from DataManager and sorts that list in
 * place, with unlocked ones first. It then hands the list to StoriesAdapter, with this fragment
 * acting as both the click listener and the selection listener. onClick routes the three header
 * buttons by identity, and onStorySelected forwards the story's handle to ToysManager.
 */
package com.draletix.mobile.ui.vg1.fragment.stories;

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
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.objects.Story;
import com.draletix.mobile.ui.vg1.fragment.dashboard.BaseDashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.game.VerticalSpaceItemDecoration;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.views.BackButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoriesFragment extends BaseDashboardFragment implements View.OnClickListener, StoriesAdapter.StorySelectedListener {

    private AppCompatImageView settingsButton;
    private BackButton backButton;
    private AppCompatTextView infoButton;
    private RecyclerView recyclerView;
    private ArrayList<Story> stories;
    private StoriesAdapter storiesAdapter;

    public StoriesFragment() {
        // Required empty public constructor
    }

    public static StoriesFragment newInstance() {
        return new StoriesFragment();
    }

    public static String newInstanceTag() {
        return StoriesFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_stories, container, false);

        // initialize the view
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        settingsButton = mainView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        recyclerView = mainView.findViewById(R.id.recyclerView);

        // The sort below reorders this list object itself; no copy is made here.
        stories = DataManager.INSTANCE.getStories();
        // Unlocked stories first, then by name
        Collections.sort(stories, new Comparator<Story>() {
            // Orders unlocked stories before locked ones, and within the same group sorts by name.
            // For example, unlocked B, locked A and unlocked A come out as unlocked A, unlocked B,
            // locked A.
            public int compare(Story o1, Story o2) {
                if (o1.isUnlocked() && !o2.isUnlocked()) {
                    return -1;
                } else if (!o1.isUnlocked() && o2.isUnlocked()) {
                    return 1;
                } else if (o1.isUnlocked() && o1.getName().compareTo(o2.getName()) < 0) {
                    return -1;
                } else {
                    return o1.getName().compareTo(o2.getName());
                }
            }
        });

        storiesAdapter = new StoriesAdapter(stories, this);
        recyclerView.setAdapter(storiesAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The 10sdp dimension is read in pixels and truncated to an int to give the gap between
        // rows.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(com.intuit.sdp.R.dimen._10sdp)));
    }

    @Override
    public void onClick(View v) {
        // This fragment listens to all three buttons, so they are told apart by reference.
        if (v == infoButton) {
            // Distance from the right edge of the root view to the centre of the info button,
            // using getRight as measured in the button's parent. For example, a root width of
            // 1080, a right edge of 1040 and a button width of 80 give 1080 - 1040 + 40 = 80.
            int offset = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.stories_info), offset), 5);

        } else if (v == backButton) {
            pop(1);

        } else if (v == settingsButton) {
            getBaseActivity().addFragment(SettingsFragment.newInstance(), 1);
        }
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onStorySelected(Story story) {
        // Locked stories are filtered out here as well as by the disabled button in the adapter.
        if (story.isUnlocked()) {
            ToysManager.INSTANCE.postActivityHandle(story.getHandle());
        }
    }
}
