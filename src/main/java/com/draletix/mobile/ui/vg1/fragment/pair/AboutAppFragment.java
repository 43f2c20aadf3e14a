/*
 * Shows an about screen with the app's version name and version code, and closes itself when its
 * back button is pressed. onCreateView inflates the layout and then calls initView at once,
 * because initView looks up every view inside mainView and needs it set first.
 */
package com.draletix.mobile.ui.vg1.fragment.pair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.util.Utils;

import java.util.Locale;

import timber.log.Timber;

public class AboutAppFragment extends BaseFragment {

    private AppCompatTextView versionLabel;
    private BackButtonLight backButton;

    public static AboutAppFragment newInstance() {
        return new AboutAppFragment();
    }

    public static String newInstanceTag() {
        return AboutAppFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_about_app, container, false);
        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();
        versionLabel = mainView.findViewById(R.id.versionLabel);
        // The label is the localized "version" word, then the version string, then the version
        // code in parentheses, for example "Version 2.3.1 (45)". The default locale governs how %d
        // formats the integer.
        versionLabel.setText(String.format(Locale.getDefault(), "%s %s (%d)", getString(R.string.version),
                Utils.bundleVersion(), Utils.bundleVersionCode()));
        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("backButton pressed");
                // Asks the base class to pop one entry. This is the only exit wired on this
                // screen.
                pop(1);
            }
        });
    }

    @Override
    public String defineUniqueKey() {
        // The simple class name serves as the screen's key and matches newInstanceTag.
        return getClass().getSimpleName();
    }
}
