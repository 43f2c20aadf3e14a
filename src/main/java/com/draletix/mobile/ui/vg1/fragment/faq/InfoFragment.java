/*
 * Overlay that shows a text with a pointer arrow shifted sideways to point at the control that
 * opened it. newInstance stores the text and the pointer's end margin in the arguments.
 * onCreateView reads them through extractBundleData before initView, which needs both. initView
 * moves the pointer via a ConstraintSet and sets the text, and a tap on the backdrop or the close
 * button pops the overlay.
 */
package com.draletix.mobile.ui.vg1.fragment.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.utils.Util;

public class InfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The margin is in pixels and is stored under a key that extractBundleData reads back by the
     * same name.
     */
    public static InfoFragment newInstance(String text, int pointerEndMargin) {
        InfoFragment fragment = new InfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putInt("pointerEndMargin", pointerEndMargin);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static String newInstanceTag() {
        return InfoFragment.class.getSimpleName();
    }

    private ConstraintLayout rootContainer;
    private LinearLayout contentContainer;
    private AppCompatTextView infoLabel;
    private View pointer;
    private AppCompatButton closeButton;

    private String text;
    private int pointerEndMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_info, container, false);

        // Must run before initView, which reads text and pointerEndMargin; with no arguments, text
        // stays null and the margin stays 0.
        extractBundleData();
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        mainView.setOnClickListener(this);

        rootContainer = mainView.findViewById(R.id.rootContainer);
        contentContainer = mainView.findViewById(R.id.contentContainer);
        infoLabel = mainView.findViewById(R.id.infoLabel);
        pointer = mainView.findViewById(R.id.pointer);
        closeButton = mainView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        // adjust pointer horizontally
        ConstraintSet set = new ConstraintSet();
        // Cloning copies rootContainer's current constraints, so applying the set back changes
        // only the pointer's end margin.
        set.clone(rootContainer);
        set.setMargin(R.id.pointer, ConstraintSet.END, pointerEndMargin);
        set.applyTo(rootContainer);

        infoLabel.setText(text);
    }

    public void extractBundleData() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            text = bundle.getString("text");
            // The 10 dp offset is subtracted from a stored value and from the 20 dp default alike.
            // Example: if 10 dp converts to 20 px, a stored 120 px becomes 100 px, and a missing
            // value gives 40 - 20 = 20 px.
            pointerEndMargin = bundle.getInt(
                    "pointerEndMargin",
                    Util.convertDpToPixels(20, getContext())) - Util.convertDpToPixels(10, getContext());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the root view outside the content also dismisses, the same as the close button.
        if (v == mainView || v == closeButton) {
            pop(5);
        }
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }
}
