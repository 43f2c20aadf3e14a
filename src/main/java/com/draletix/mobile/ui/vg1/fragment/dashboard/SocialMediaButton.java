/*
 * Image button that darkens its own drawable while pressed and fires its click only when released
 * inside its bounds. The touch listener is attached in init during construction, so the behaviour
 * is active as soon as the view exists and needs no setup call.
 */
package com.draletix.mobile.ui.vg1.fragment.dashboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;

public class SocialMediaButton extends AppCompatImageView {

    private Rect r = new Rect();

    private int touchColor;

    public SocialMediaButton(Context context) {
        super(context);
        init();
    }

    public SocialMediaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialMediaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The press colour is read once here and stays fixed for the view's lifetime; the tint goes on
     * whatever drawable is set when the press starts, and that drawable must be non-null.
     */
    public void init() {
        touchColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_green);

        // Consuming down and up events bypasses normal click handling, so callOnClick is the only
        // route to the click listener.
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    getDrawable().setColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP);
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    getDrawable().clearColorFilter();
                    // Local bounds match the event's view-relative coordinates; a release at (-5,
                    // 10) falls outside and only clears the tint.
                    getDrawingRect(r);

                    if (event.getAction() == MotionEvent.ACTION_UP && r.contains((int)event.getX(), (int)event.getY()))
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
