/*
 * Custom layout wrapping a slider RecyclerView of the time zones from DataManager. It preselects
 * the profile's zone or the device default and scrolls to that zone's index. It updates the
 * selection whenever SliderLayoutManager reports a position and forwards it to an optional
 * listener. Tapping an item only smooth-scrolls to it; the selection then changes through that
 * same layout manager callback.
 */
package com.draletix.mobile.ui.vg1.fragment.profile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.DataManager;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.util.Utils;

import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class TimeZoneView extends ConstraintLayout {

    private RecyclerView timeZoneSlider;
    private ConstraintLayout timezoneLayout;
    private TimeZoneSelectedListener listener;

    private List<TimeZone> timeZones;
    // current timezone (from Profile, or the phone's default)
    private TimeZone currentTimeZone;
    /**
     * Starts equal to currentTimeZone and is then replaced by each position the layout manager
     * reports. It is never null after init, because populateTimezones always assigns it.
     */
    private TimeZone selectedTimeZone;

    public TimeZoneView(@NonNull final Context context) {
        super(context);
        init();
    }

    public TimeZoneView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeZoneView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.vg1_time_zone_view, this);
        setBackgroundColor(Color.TRANSPARENT);

        timezoneLayout = findViewById(R.id.timezoneLayout);
        timeZoneSlider = findViewById(R.id.timeZoneSlider);
        // Must run before the adapter and the first scroll, which both need timeZones and
        // selectedTimeZone.
        populateTimezones();
        // A third of the screen width is used as left and right padding; for example, 1080 px
        // gives 360 px on each side.
        int size = Utils.getScreenWidth(getContext()) / 3;
        timeZoneSlider.setPadding(size, 0, size, 0);

        SliderLayoutManager sliderLayoutManager = new SliderLayoutManager(getContext());
        sliderLayoutManager.setCallback((view, position) -> {
            selectedTimeZone = timeZones.get(position);
            Timber.d("onTimeZoneSelected: %s", selectedTimeZone.getID());
            if (listener != null) {
                listener.onTimeZoneSelected(timeZones.get(position));
            }
        });
        timeZoneSlider.setLayoutManager(sliderLayoutManager);

        TimeZonesAdapter adapter = new TimeZonesAdapter();
        // An item tap is turned into that view's layout position and scrolled to, rather than
        // setting the selection directly.
        adapter.setData(timeZones, view -> {
            int itemPosition = timeZoneSlider.getChildLayoutPosition(view);
            timeZoneSlider.smoothScrollToPosition(itemPosition);
        });
        timeZoneSlider.setAdapter(adapter);
        // The start position is the DataManager index of the preselected zone, so the list opens
        // on the current zone.
        timeZoneSlider.scrollToPosition(DataManager.INSTANCE.getTimeZoneIndex(selectedTimeZone));
    }

    public void setListener(TimeZoneSelectedListener listener) {
        this.listener = listener;
    }

    private void populateTimezones() {
        timeZones = DataManager.INSTANCE.getTimeZones();
        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        if (profile != null && !Utils.isEmpty(profile.getTimeZone())) {
            currentTimeZone = TimeZone.getTimeZone(profile.getTimeZone());
        }
        // TimeZone.getTimeZone never returns null, so this applies only when the profile branch
        // was skipped.
        if (currentTimeZone == null) {
            currentTimeZone = TimeZone.getDefault();
        }
        selectedTimeZone = currentTimeZone;
    }

    public TimeZone getSelectedTimezone() {
        return selectedTimeZone;
    }

    /**--------------   Interfaces   --------------*/

    public interface TimeZoneSelectedListener {
        void onTimeZoneSelected(TimeZone timeZone);
    }
}
