/*
 * Lists every soundboard from DataManager as a menu tile; tapping one opens
 * SoundboardActivitiesFragment for that soundboard's id. Tiles are built in code, given ids and
 * padding, added to the root ConstraintLayout and then to the Flow that places them. Info,
 * settings and back go through onClick: info opens an InfoFragment with a horizontal offset,
 * settings opens SettingsFragment and back pops one entry.
 */
package com.draletix.mobile.ui.vg1.fragment.soundboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.DataManager;
import com.draletix.mobile.objects.SoundBoard;
import com.draletix.mobile.ui.vg1.fragment.dashboard.BaseDashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.dashboard.MenuItemView;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.views.BackButton;
import com.draletix.mobile.utils.Util;
import com.draletix.util.Utils;

import java.util.List;

public class SoundboardFragment extends BaseDashboardFragment implements View.OnClickListener {

  private ConstraintLayout rootContainer;
  private Flow flow;
  private AppCompatTextView infoButton;
  private AppCompatImageView settingsButton;
  private BackButton backButton;

  public static SoundboardFragment newInstance() {
    return new SoundboardFragment();
  }

  public static String newInstanceTag() {
    return SoundboardFragment.class.getSimpleName();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.vg1_soundboard, container, false);
    initView();
    return mainView;
  }

  @Override
  protected void initView() {
    super.initView();
    rootContainer = mainView.findViewById(R.id.rootContainer);
    infoButton = mainView.findViewById(R.id.infoButton);
    infoButton.setOnClickListener(this);
    flow = mainView.findViewById(R.id.flow);
    // 10 dp is converted to pixels once and used as padding on every tile.
    int flowPadding = Util.convertDpToPixels(10, getContext());

    List<SoundBoard> soundboards = DataManager.INSTANCE.getSoundboards();
    // When the list is empty by Utils.isEmpty, no tiles are built, but the buttons set up below
    // still work.
    if (!Utils.isEmpty(soundboards)) {
      for (SoundBoard soundBoard : soundboards) {
        MenuItemView menuItemView = new MenuItemView(getContext());
        // Name and icon are stored as resource names and resolved to resource ids at runtime.
        menuItemView.setupForSoundBoard(
          getString(Util.getStringResIdForName(getContext(), soundBoard.getName())),
          Util.getDrawableResIdForName(getContext(), soundBoard.getIcon())
        );
        // Each lambda captures its own soundBoard, so each tile opens its own id.
        menuItemView.setOnClickListener(v ->
            getBaseActivity().addFragment(SoundboardActivitiesFragment.newInstance(soundBoard.getId()), 1)
        );
        // Flow refers to views by id, so each tile needs a distinct one.
        menuItemView.setId(View.generateViewId());
        menuItemView.setPadding(flowPadding, flowPadding, flowPadding, flowPadding);
        // A size of 0 by 0 leaves the size to the Flow; unlike the sound tiles, no square ratio is
        // set.
        menuItemView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        rootContainer.addView(menuItemView);
        flow.addView(menuItemView);
      }
    }

    settingsButton = mainView.findViewById(R.id.settingsButton);
    settingsButton.setOnClickListener(this);
    backButton = mainView.findViewById(R.id.backButton);
    backButton.setOnClickListener(this);
  }

  @Override
  public String defineUniqueKey() {
    return getClass().getSimpleName();
  }

  @Override
  public void onClick(View view) {
    if (view == infoButton) {
      // Distance from the view's right edge to the info button's center: width 1080, right 1040
      // and button width 80 give 40 + 40 = 80, which is passed to InfoFragment.
      int shiftX = mainView.getWidth() - infoButton.getRight() + infoButton.getWidth() / 2;
      getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.soundboard_info), shiftX), 5);
    } else if (view == backButton) {
      pop(1);
    } else if (view == settingsButton) {
      // Settings is added with the same count of 1 that the soundboard tiles use.
      getBaseActivity().addFragment(SettingsFragment.newInstance(), 1);
    }
  }
}
