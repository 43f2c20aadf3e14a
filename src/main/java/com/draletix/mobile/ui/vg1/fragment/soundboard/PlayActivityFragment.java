/*
 * Lets the user type an activity name and send it to the toys, keeping the last five sent in a
 * list below the input. The play button and the keyboard's Enter or Send action both go through
 * playActivity, which rejects empty input with a dialog, while rows in the history list call
 * onPlayActivity directly. onPlayActivity posts through ToysManager, drops the oldest entry when
 * five are held, appends the new one and redraws the list. The queue is the same LinkedList object
 * the adapter reads.
 */
package com.draletix.mobile.ui.vg1.fragment.soundboard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.faq.DividerItemDecoration;
import com.draletix.mobile.utils.Util;

import java.util.LinkedList;
import java.util.Queue;

public class PlayActivityFragment extends BaseFragment implements
    View.OnClickListener, ActivityHistoryAdapter.PlayActivityListener {

  private ConstraintLayout rootContainer;
  private AppCompatEditText activityInput;
  private RecyclerView recyclerView;
  private Button backButton;
  private AppCompatButton playButton;
  private ActivityHistoryAdapter activityHistoryAdapter;
  /**
   * Oldest first: offer appends at the tail and remove takes from the head. It is created as a
   * LinkedList so the cast passed to the adapter succeeds.
   */
  private Queue<String> history = new LinkedList<>();

  public static PlayActivityFragment newInstance() {
    return new PlayActivityFragment();
  }

  public static String newInstanceTag() {
    return PlayActivityFragment.class.getSimpleName();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.vg1_play_activity, container, false);
    initView();
    return mainView;
  }

  @Override
  protected void initView() {
    super.initView();
    // Clicks on the root view reach onClick but match neither button there, so they do nothing.
    mainView.setOnClickListener(this);
    rootContainer = mainView.findViewById(R.id.rootContainer);
    activityInput = mainView.findViewById(R.id.activityInput);
    activityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so this reads (event non-null, Enter pressed down) or the Send
        // action. The key's release is not a second play.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
            actionId == EditorInfo.IME_ACTION_SEND) {
          playActivity();
          return true;
        }
        return false;
      }
    });
    recyclerView = mainView.findViewById(R.id.recyclerView);
    backButton = mainView.findViewById(R.id.backButton);
    backButton.setOnClickListener(this);
    playButton = mainView.findViewById(R.id.playButton);
    playButton.setOnClickListener(this);

    // The adapter and this fragment share one list, so updating history and notifying is enough to
    // refresh the rows.
    activityHistoryAdapter = new ActivityHistoryAdapter((LinkedList<String>) history, this);
    recyclerView.setAdapter(activityHistoryAdapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.recycler_divider_thin));
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      // Back pops with a count of 5, unlike the count of 1 the other screens' back buttons pass.
      pop(5);
    } else if (v == playButton) {
      playActivity();
    }
  }

  @Override
  public String defineUniqueKey() {
    return getClass().getSimpleName();
  }

  private void playActivity() {
    String activity = activityInput.getText().toString();
    // On empty input a dialog is shown and nothing is posted or added to history.
    if (Util.isEmpty(activity)) {
      Util.showOkDialog(getContext(), null, getString(R.string.enter_valid_activity));
    } else {
      onPlayActivity(activity);
    }
  }

  @Override
  public void onPlayActivity(String activity) {
    ToysManager.INSTANCE.postActivityHandle(activity);
    // Example: holding A, B, C, D, E, sending F removes A and appends F, leaving B through F.
    // Replaying a listed entry appends it again, so duplicates are kept.
    if (history.size() == 5) {
      history.remove();
    }
    history.offer(activity);
    // The whole list is refreshed because one call may both remove the head and add at the tail.
    activityHistoryAdapter.notifyDataSetChanged();
  }
}
