/*
 * Builds a dashboard tile from an inflated layout with an icon and a label, and turns raw touch
 * events into a pressed look plus a click. Each constructor runs init, which inflates the layout
 * and caches the two child views and the press colour. setup must be called next: it sets the text
 * and image and installs the touch listener, and until then the tile gives no press feedback.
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

public class DashboardMenuButton extends ConstraintLayout {

    /**
     * Scratch rectangle reused on every release to receive the view's drawing bounds, so no Rect
     * is allocated per touch.
     */
    private Rect r = new Rect();

    private AppCompatImageView imageView;
    private AppCompatTextView nameLabel;
    private int touchColor;

    public DashboardMenuButton(final Context context) {
        super(context);
        init();
    }

    public DashboardMenuButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DashboardMenuButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.vg1_dashboard_menu_button, this);
        // Keeps the container itself transparent so only the inflated children show.
        setBackgroundColor(Color.TRANSPARENT);

        imageView = findViewById(R.id.imageView);
        nameLabel = findViewById(R.id.nameLabel);

        touchColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_blue_50);
    }

    public void setup(String name, int imgRes) {
        imageView.setImageResource(imgRes);
        nameLabel.setText(name);

        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener;
        // consuming events this way also skips the view's own click handling, which is why
        // callOnClick is issued by hand.
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The tint is set on the drawable itself, so it stays until the release or
                    // cancel branch clears it.
                    imageView.getDrawable().setColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP);
                    nameLabel.setTextColor(touchColor);
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    imageView.getDrawable().clearColorFilter();
                    nameLabel.setTextColor(Color.WHITE);
                    // Drawing bounds are in the view's local coordinates, the same space as
                    // event.getX and getY. Example: on a 200x100 tile, a release at (150, 40) is
                    // inside and clicks, while a release at (250, 40) after sliding off only
                    // resets the colours.
                    getDrawingRect(r);

                    if (event.getAction() == MotionEvent.ACTION_UP && r.contains((int) event.getX(), (int) event.getY()))
                        callOnClick();

                    return true;
                }
                // Moves are not consumed, so the tint stays on while the finger slides off and is
                // cleared only when the gesture ends.
                case MotionEvent.ACTION_MOVE:
                default: {
                    return false;
                }
            }
        });
    }
}
