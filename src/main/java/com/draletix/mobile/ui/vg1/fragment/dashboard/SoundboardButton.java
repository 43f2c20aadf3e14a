/*
 * Sound board tile whose label is supplied by the caller and whose image comes from the inflated
 * layout. init, run by each constructor, inflates the layout and caches the views and the press
 * colour. setup then sets the label and attaches a listener that tints icon and label on press,
 * restores white on release or cancel, and clicks only on a release inside the view.
 */
package com.draletix.mobile.ui.vg1.fragment.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;

public class SoundboardButton extends ConstraintLayout {

    private Rect r = new Rect();

    private AppCompatImageView imageView;
    private AppCompatTextView nameLabel;
    private int touchColor;

    public SoundboardButton(final Context context) {
        super(context);
        init();
    }

    public SoundboardButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoundboardButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must finish before setup, which dereferences imageView and nameLabel.
     */
    private void init() {
        inflate(getContext(), R.layout.vg1_soundboard_button, this);
        setBackgroundColor(Color.TRANSPARENT);

        imageView = findViewById(R.id.imageView);
        nameLabel = findViewById(R.id.nameLabel);

        touchColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_blue_50);
    }

    /**
     * Only the name is supplied; the image is whatever the layout provides, and its drawable must
     * be non-null because a press tints it directly.
     */
    public void setup(String name) {
        nameLabel.setText(name);

        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    imageView.getDrawable().setColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP);
                    nameLabel.setTextColor(touchColor);
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    imageView.getDrawable().clearColorFilter();
                    // White is restored as the resting label colour on both release and cancel.
                    nameLabel.setTextColor(Color.WHITE);
                    getDrawingRect(r);

                    // Example: a release at (10, 10) on a 100x100 tile clicks, while the same
                    // point arriving as ACTION_CANCEL only resets the look.
                    if (event.getAction() == MotionEvent.ACTION_UP && r.contains((int) event.getX(), (int) event.getY()))
                        callOnClick();

                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                default: {
                    return false;
                }
            }
        });
    }
}
