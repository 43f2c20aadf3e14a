/*
 * Displays a list of activity strings in a RecyclerView, one row per entry with a label and a play
 * button that reports that row's string to the listener. The adapter keeps the caller's list
 * rather than a copy, so the caller must notify the adapter after changing it. Each holder
 * remembers its bound string, so the one click listener set in the constructor always sends the
 * row's current value after recycling.
 */
package com.draletix.mobile.ui.vg1.fragment.soundboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;

import java.util.LinkedList;

public class ActivityHistoryAdapter extends
    RecyclerView.Adapter<ActivityHistoryAdapter.HistoryViewHolder> {

  /**
   * Held by reference and shared with the owner; a null list is shown as zero rows.
   */
  private LinkedList<String> history;
  private PlayActivityListener listener;

  public ActivityHistoryAdapter(LinkedList<String> history,
      PlayActivityListener listener) {
    this.history = history;
    this.listener = listener;
  }

  @NonNull
  @Override
  public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vg1_activity_item, parent, false);
    return new HistoryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
    holder.bind(history.get(position));
  }

  @Override
  public int getItemCount() {
    return history == null ? 0 : history.size();
  }

  public interface PlayActivityListener {
    void onPlayActivity(String activity);
  }

  public class HistoryViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView activityLabel;
    private AppCompatButton playButton;

    /**
     * Rewritten on every bind; the click listener reads it when the click happens, not when the
     * listener is created.
     */
    private String activity;

    HistoryViewHolder(View itemView) {
      super(itemView);
      activityLabel = itemView.findViewById(R.id.activityLabel);
      playButton = itemView.findViewById(R.id.playButton);
      // Registered once per holder rather than on every bind, since it reads the activity field at
      // click time.
      playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onPlayActivity(activity);
        }
      });
    }

    public void bind(String activity) {
      this.activity = activity;
      activityLabel.setText(activity);
    }
  }
}
