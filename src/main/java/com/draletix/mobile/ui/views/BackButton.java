package com.draletix.mobile.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.utils.Util;

/**
 * Back control of the screens: a rounded solid button carrying the word "Back" unless the layout
 * gives it another text. It is darkened while pressed and faded while disabled.
 */
public class BackButton extends AppCompatButton {

    public BackButton(Context context) {
        super(context);
        init();
    }

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.back);
        }
        setAllCaps(false);

        int backgroundColor = getBackgroundColor();
        int textColor = getTextColor();
        // Pressed: 25% toward the text colour; disabled: half transparent.
        ColorStateList backgroundColors = new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{ColorUtils.setAlphaComponent(backgroundColor, 0x80),
                        ColorUtils.blendARGB(backgroundColor, textColor, 0.25f),
                        backgroundColor});
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Util.convertDpToPixels(20, getContext()));
        shape.setColor(backgroundColors);
        setBackground(shape);
        setTextColor(textColor);
    }

    /**
     * Dark green with light text, readable on the light panels.
     */
    protected int getBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.vg1_dark_green);
    }

    protected int getTextColor() {
        return ContextCompat.getColor(getContext(), R.color.vg1_text_light);
    }
}
