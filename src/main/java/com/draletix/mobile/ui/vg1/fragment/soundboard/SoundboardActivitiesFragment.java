/*
 * Shows one soundboard's sounds as a grid of SoundView tiles, each posting that sound's handle to
 * the toys when tapped. The soundboard id arrives in the arguments bundle; onCreateView reads it
 * with extractBundleData before initView, which uses it to fetch the soundboard from DataManager.
 * Tiles are created in code, added to the root layout and then handed to a Flow helper that places
 * them.
 */
package com.draletix.mobile.ui.vg1.fragment.soundboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.DataManager;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.objects.Sound;
import com.draletix.mobile.objects.SoundBoard;
import com.draletix.mobile.ui.vg1.fragment.dashboard.BaseDashboardFragment;
import com.draletix.mobile.ui.views.BackButton;
import com.draletix.mobile.utils.Util;

import timber.log.Timber;

public class SoundboardActivitiesFragment extends BaseDashboardFragment implements View.OnClickListener {

  /**
   * Bundle key written by newInstance and read by extractBundleData.
   */
  private static final String SOUNDBOARD_ID = "soundboardId";

  private ConstraintLayout rootContainer;
  private BackButton backButton;
  private Flow flow;

  private int soundboardId;
  private SoundBoard soundBoard;
  private AppCompatTextView titleLabel;

  public static SoundboardActivitiesFragment newInstance(int soundboardId) {
    SoundboardActivitiesFragment fragment = new SoundboardActivitiesFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(SOUNDBOARD_ID, soundboardId);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static String newInstanceTag() {
    return SoundboardActivitiesFragment.class.getSimpleName();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.vg1_soundboard_activities, container, false);
    // Must come before initView; otherwise soundboardId is still 0 when the soundboard is fetched.
    extractBundleData();
    initView();
    return mainView;
  }

  @Override
  protected void initView() {
    super.initView();
    rootContainer = mainView.findViewById(R.id.rootContainer);
    backButton = mainView.findViewById(R.id.backButton);
    backButton.setOnClickListener(this);
    flow = mainView.findViewById(R.id.flow);

    // The title and all tiles below come from this one lookup by the id from the arguments.
    soundBoard = DataManager.INSTANCE.getSoundboard(soundboardId);
    titleLabel = mainView.findViewById(R.id.titleLabel);
    titleLabel.setText(getString(Util.getStringResIdForName(getContext(), soundBoard.getName())));
    for (Sound sound : soundBoard.getSounds()) {
      SoundView soundView = new SoundView(getContext());
      soundView.setupFor(sound);
      // The lambda captures each iteration's own sound, so every tile posts its own handle.
      soundView.setOnClickListener(v -> {
        Timber.d("Sound %s", sound.getHandle());
        ToysManager.INSTANCE.postActivityHandle(sound.getHandle());
      });
      // Flow refers to views by id, so each tile needs a distinct id before being added.
      soundView.setId(View.generateViewId());
      // A size of 0 by 0 means match constraints, leaving the size to the Flow and the ratio.
      ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
      // The 1:1 ratio keeps each tile square.
      layoutParams.dimensionRatio = "V,1:1";
      soundView.setLayoutParams(layoutParams);
      // Added to the root first, since a Flow arranges only views that are children of its own
      // ConstraintLayout.
      rootContainer.addView(soundView);
      flow.addView(soundView);
    }
  }

  public void extractBundleData() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Without arguments the id stays at its default of 0.
      soundboardId = bundle.getInt(SOUNDBOARD_ID);
    }
  }

  @Override
  public String defineUniqueKey() {
    return getClass().getSimpleName();
  }

  @Override
  public void onClick(View view) {
    if (view == backButton) {
      pop(1);
    }
  }
}
