package com.draletix.mobile.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;

/**
 * The light variant of BackButton for the dark screens: a white button with dark text.
 */
public class BackButtonLight extends BackButton {

    public BackButtonLight(Context context) {
        super(context);
    }

    public BackButtonLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackButtonLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Called from BackButton's constructor, so these read no fields of this class.
    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.vg1_panel_bg);
    }

    @Override
    protected int getTextColor() {
        return ContextCompat.getColor(getContext(), R.color.vg1_text_dark);
    }
}
