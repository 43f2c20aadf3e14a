/*
 * Menu tile with an image and a name, inflated into itself. setupFor only sets image and text.
 * setupForSoundBoard also gives the image a tile background and installs touch handling that
 * tints, resets and clicks. Only a tile set up through setupForSoundBoard gets this listener and
 * its press feedback.
 */
package com.draletix.mobile.ui.vg1.fragment.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;

public class MenuItemView extends ConstraintLayout {

    /**
     * Refilled with the view's local bounds at each release to test whether the finger ended
     * inside.
     */
    private Rect r = new Rect();

    private RelativeLayout imageContainer;
    private AppCompatImageView imageView;
    private AppCompatTextView nameLabel;

    private int touchColor;


    public MenuItemView(final Context context) {
        super(context);
        init();
    }

    public MenuItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so the child fields exist before either setup method
     * dereferences them.
     */
    private void init() {
        inflate(getContext(), R.layout.vg1_menu_item, this);
        setBackgroundColor(Color.TRANSPARENT);

        imageContainer = findViewById(R.id.imageContainer);
        imageView = findViewById(R.id.imageView);
        nameLabel = findViewById(R.id.nameLabel);

        // Single press colour applied to the image, its background and the label.
        touchColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_blue_50);
    }

    public void setupFor(String name, int imgRes) {
        imageView.setImageResource(imgRes);
        nameLabel.setText(name);
    }

    /**
     * Delegates to setupFor so image and text are set before the background and listener are
     * added.
     */
    public void setupForSoundBoard(String name, int imgRes) {
        setupFor(name, imgRes);
        // Must be set before any touch arrives, because the listener tints and clears
        // getBackground() and would fail on a view with no background.
        imageView.setBackgroundResource(R.drawable.vg1_sound_item_bg);

        // Consuming ACTION_DOWN keeps the gesture's later events coming here; it also bypasses the
        // view's built-in click handling, so the click is fired manually on release.
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The background and the image drawable are tinted together so the whole tile
                    // darkens. ACTION_UP or ACTION_CANCEL clears both filters.
                    imageView.getBackground().setColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP);
                    imageView.getDrawable().setColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP);
                    nameLabel.setTextColor(touchColor);
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    imageView.getDrawable().clearColorFilter();
                    imageView.getBackground().clearColorFilter();

                    nameLabel.setTextColor(Color.WHITE);
                    // Example: on a 120x140 tile, lifting at (60, 70) is inside and triggers
                    // callOnClick; lifting at (60, 160) after dragging below the tile resets the
                    // visuals without a click.
                    getDrawingRect(r);

                    if (event.getAction() == MotionEvent.ACTION_UP && r.contains((int) event.getX(), (int) event.getY()))
                        callOnClick();

                    return true;
                }
                // Moves are left unconsumed, so the darkened look lasts until the finger lifts or
                // the gesture is cancelled.
                case MotionEvent.ACTION_MOVE:
                default: {
                    return false;
                }
            }
        });
    }
}
