/*
 * A tile that shows a sound's name, tints its background while pressed and fires its click
 * listener only when the touch ends inside its bounds. The touch listener consumes down, up and
 * cancel, and clicks happen through callOnClick when the finger lifts. setupFor looks up the
 * display string by resource name and gives the label as many lines as the string holds.
 */
package com.draletix.mobile.ui.vg1.fragment.soundboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.objects.Sound;
import com.draletix.mobile.utils.Util;

import org.apache.commons.lang3.StringUtils;

public class SoundView extends ConstraintLayout {

  private View imageBg;
  private SoundNameTextView soundNameLabel;
  private Sound sound;
  /**
   * Reused on every touch instead of allocating a new Rect.
   */
  private Rect hitRect = new Rect();

  private int touchColor;

  public SoundView(@NonNull Context context) {
    super(context);
    init();
  }

  public SoundView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SoundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void init() {
    inflate(getContext(), R.layout.vg1_sound_item, this);
    setBackgroundColor(Color.TRANSPARENT);
    imageBg = findViewById(R.id.imageBg);
    soundNameLabel = findViewById(R.id.soundNameLabel);
    touchColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_blue_50);
    setOnTouchListener((v, event) -> {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // SRC_ATOP tints only the background's existing pixels with touchColor, leaving
          // transparent areas untouched.
          imageBg.getBackground().setColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP);
          return true;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          imageBg.getBackground().clearColorFilter();
          getDrawingRect(hitRect);
          // Cancel only clears the tint; an up event outside the drawing rect, after dragging off
          // the tile, also gives no click.
          if (event.getAction() == MotionEvent.ACTION_UP && hitRect.contains((int) event.getX(), (int) event.getY())) {
            callOnClick();
          }
          return true;
      }
      // Other actions, such as moves, are not consumed.
      return false;
    });
  }

  public void setupFor(Sound sound) {
    this.sound = sound;
    String soundName = getResources().getString(Util.getStringResIdForName(getContext(), sound.getName()));
    // Line count is newlines plus one: a name with one "\n" gets two lines.
    int lines = StringUtils.countMatches(soundName, "\n") + 1;
    soundNameLabel.setLines(lines);
    soundNameLabel.setText(soundName);
  }
}
