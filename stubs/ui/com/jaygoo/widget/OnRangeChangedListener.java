// Stand-in for the unserved library RangeSeekBar (com.jaygoo.widget.OnRangeChangedListener): only
// the members this app calls, written from its callers (AudioSettingsFragment).
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
