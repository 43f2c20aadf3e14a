/*
 * A compound row for the toy details screen with an optional icon, a title, a description and a
 * divider, inflated from its own layout into this ConstraintLayout. The constructor reads XML
 * attributes from the SettingItem styleable, and init applies them after inflation. After that,
 * setTitle and setDesc change the texts.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.utils.Util;

public class AboutGameBudItem extends ConstraintLayout {

    private AppCompatImageView settingIcon;
    private AppCompatTextView settingNameLabel;
    private AppCompatTextView settingDescLabel;
    private View divider;

    private Drawable icon;
    private String title;
    private String desc;
    private boolean showDivider;

    public AboutGameBudItem(@NonNull Context context) {
        this(context, null);
    }

    public AboutGameBudItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutGameBudItem(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With no attributes, as from the one-argument constructor, icon, title and desc stay null
        // and showDivider stays false, so such an item has no icon and a hidden divider.
        if (attrs != null) {
            // Load attributes
            final TypedArray styledAttrs = context.obtainStyledAttributes(
                    attrs, R.styleable.SettingItem, defStyleAttr, 0);

            icon = styledAttrs.getDrawable(R.styleable.SettingItem_itemIcon);
            title = styledAttrs.getString(R.styleable.SettingItem_itemTitle);
            desc = styledAttrs.getString(R.styleable.SettingItem_itemDesc);
            // When the attribute is absent from the XML, the divider defaults to shown.
            showDivider = styledAttrs.getBoolean(R.styleable.SettingItem_itemShowDivider, true);

            // The TypedArray has to be recycled after use so the platform can reuse it, and every
            // value is read out before that.
            styledAttrs.recycle();
        }

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.vg1_about_gamebud_item, this);

        setBackgroundColor(Color.TRANSPARENT);

        settingIcon = findViewById(R.id.settingIcon);
        settingNameLabel = findViewById(R.id.settingNameLabel);
        settingDescLabel = findViewById(R.id.settingDescLabel);
        divider = findViewById(R.id.divider);

        if (icon != null) {
            settingIcon.setImageDrawable(icon);
        } else {
            // A missing icon takes the icon view out of layout (GONE) instead of leaving an empty
            // image.
            settingIcon.setVisibility(GONE);
        }

        if (title != null) {
            settingNameLabel.setText(title);
        }

        if (desc != null) {
            settingDescLabel.setText(desc);
        }

        if (!showDivider) {
            divider.setVisibility(INVISIBLE);
        }
    }

    public void setTitle(String title) {
        settingNameLabel.setText(title);
    }

    public void setDesc(String desc) {
        // Sets blank text for a value that Util.isEmpty reports as empty, so the label is cleared
        // instead of keeping its previous text.
        if (Util.isEmpty(desc)) {
            desc = "";
        }

        settingDescLabel.setText(desc);
    }
}
