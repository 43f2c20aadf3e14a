/*
 * A tappable settings row built from its own layout, with an icon, a title, a description, an
 * inner button that takes the clicks and a divider. The constructor reads attributes from the
 * SettingItem styleable, and init applies them after inflation. Click listeners go to the inner
 * button, and isClicked lets one shared listener tell rows apart by comparing the clicked view
 * with that button.
 */
package com.draletix.mobile.ui.vg1.fragment.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gamebud.talkingtom.R;

public class SettingItem extends ConstraintLayout {

    private AppCompatImageView settingIcon;
    private AppCompatTextView settingNameLabel;
    private AppCompatTextView settingDescLabel;
    private AppCompatButton settingButton;
    private View divider;

    private Drawable icon;
    private String title;
    private String desc;
    private boolean showDivider;

    public SettingItem(@NonNull Context context) {
        this(context, null);
    }

    public SettingItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With no attributes, showDivider stays false, so a row built in code has its divider
        // hidden.
        if (attrs != null) {
            // Load attributes
            final TypedArray styledAttrs = context.obtainStyledAttributes(
                    attrs, R.styleable.SettingItem, defStyleAttr, 0);

            icon = styledAttrs.getDrawable(R.styleable.SettingItem_itemIcon);
            title = styledAttrs.getString(R.styleable.SettingItem_itemTitle);
            desc = styledAttrs.getString(R.styleable.SettingItem_itemDesc);
            showDivider = styledAttrs.getBoolean(R.styleable.SettingItem_itemShowDivider, true);

            styledAttrs.recycle();
        }

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.vg1_setting_item, this);

        setBackgroundColor(Color.TRANSPARENT);

        settingIcon = findViewById(R.id.settingIcon);
        settingNameLabel = findViewById(R.id.settingNameLabel);
        settingDescLabel = findViewById(R.id.settingDescLabel);
        divider = findViewById(R.id.divider);

        // A null icon leaves the layout's own image in place rather than hiding the view.
        if (icon != null) {
            settingIcon.setImageDrawable(icon);
        }

        if (title != null) {
            settingNameLabel.setText(title);
        }

        if (desc != null) {
            settingDescLabel.setText(desc);
        }

        // Has to be found before setOnClickListener is called on this row, because that override
        // forwards the listener to this field.
        settingButton = findViewById(R.id.settingButton);

        if (!showDivider) {
            divider.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sends listeners to the inner button, so the view passed to onClick is that button and not
     * this row; callers have to match it with isClicked rather than with the row itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        settingButton.setOnClickListener(listener);
    }

    public boolean isClicked(View v) {
        return v == settingButton;
    }
}
