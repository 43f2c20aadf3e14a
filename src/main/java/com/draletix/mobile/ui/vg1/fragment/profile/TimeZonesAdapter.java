/*
 * Feeds a RecyclerView with a list of TimeZone values and shows each one as its ID above a
 * "UTC±HH:MM" line built from the zone's raw offset. setData replaces the list and the click
 * callback together, then forces a full rebind. Every inflated row shares one click listener,
 * which passes the tapped row view to the callback. Each holder also keeps the zone and position
 * it was last bound to.
 */
package com.draletix.mobile.ui.vg1.fragment.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;

import java.util.List;
import java.util.TimeZone;

public class TimeZonesAdapter extends RecyclerView.Adapter<TimeZonesAdapter.SliderItemViewHolder> {
    private List<TimeZone> data;
    private Callback callback;
    /**
     * Created once and attached to every row in onCreateViewHolder, so a callback set later by
     * setData still reaches rows that were inflated earlier; taps made before any callback is set
     * are dropped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null)
                callback.onItemClicked(v);
        }
    };

    @NonNull
    @Override
    public TimeZonesAdapter.SliderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vg1_timezone_slider_item, parent, false);

        view.setOnClickListener(clickListener);

        return new SliderItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData, reports zero rows, so no bind is attempted.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SliderItemViewHolder holder, int position) {
        holder.bind(data.get(position), position);
    }

    public void setData(List<TimeZone> data, Callback callback) {
        this.callback = callback;
        this.data = data;

        // Redraws every row, because the new list may differ in both size and content.
        notifyDataSetChanged();
    }

    static class SliderItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView nameLabel;
        private TimeZone timeZone;
        private int position;

        public SliderItemViewHolder(@NonNull View itemView) {
            super(itemView);

            nameLabel = itemView.findViewById(R.id.nameLabel);
        }

        public void bind(TimeZone timeZone, int position) {
            this.position = position;
            this.timeZone = timeZone;

            nameLabel.setText(getFormattedOffsetString(timeZone));
        }

        /**
         * Builds two lines, the zone ID and then the offset, with hours and minutes padded to two
         * digits. getRawOffset leaves out daylight saving, so the standard offset is shown all
         * year. Example: a raw offset of -12600000 ms gives 12600 s, 3 hours and (12600 - 10800) /
         * 60 = 30 minutes, so "UTC-03:30"; an offset of zero gives "UTC+00:00".
         */
        private String getFormattedOffsetString(TimeZone timeZone) {
            int offsetInMillis = timeZone.getRawOffset();
            StringBuilder offsetString = new StringBuilder(timeZone.getID());
            offsetString.append("\n");
            offsetString.append("UTC")
                    .append(offsetInMillis < 0 ? "-" : "+");

            int offset = Math.abs(offsetInMillis) / 1000;
            int hours = offset / 3600;
            int minutes = (offset - hours * 3600) / 60;

            int minTwoDigitValue = 10;
            offsetString.append(hours < minTwoDigitValue ? "0" : "")
                    .append(hours)
                    .append(":");

            offsetString.append(minutes < minTwoDigitValue ? "0" : "")
                    .append(minutes);

            return offsetString.toString();
        }
    }

    public interface Callback {
        void onItemClicked(View view);
    }
}
