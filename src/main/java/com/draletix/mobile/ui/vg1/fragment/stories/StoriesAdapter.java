/*
 * Binds a list of stories to a RecyclerView as one button per row and reports taps back through
 * StorySelectedListener. Unlocked stories show their name, stay enabled and dim while pressed.
 * Locked ones show a placeholder string and are disabled. The list reference is held as given, and
 * setStories only swaps that reference.
 */
package com.draletix.mobile.ui.vg1.fragment.stories;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.objects.Story;

import java.util.ArrayList;

public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoryViewHolder> {

    public interface StorySelectedListener {
        void onStorySelected(Story story);
    }

    private ArrayList<Story> stories;
    /**
     * May be null, in which case taps are ignored.
     */
    private StorySelectedListener listener;

    public StoriesAdapter(ArrayList<Story> stories, StorySelectedListener listener) {
        this.stories = stories;
        this.listener = listener;
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vg1_story_item, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, int position) {
        final Story story = stories.get(position);

        if (story.isUnlocked()) {
            holder.storyButton.setText(story.getName());
            holder.storyButton.setEnabled(true);
            holder.storyButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Alpha drops to 0.3 on ACTION_DOWN and returns to full on any other action,
                    // such as move, up or cancel.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.3f);
                    } else {
                        v.setAlpha(1.0f);
                    }
                    // Returning false leaves the event unconsumed, so the button still handles it
                    // and fires its click listener.
                    return false;
                }
            });

        } else {
            holder.storyButton.setText(R.string.coming_soon);
            holder.storyButton.setEnabled(false);
        }

        // Set on every row, but a disabled button does not respond to taps, so in practice only
        // unlocked stories reach the listener.
        holder.storyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStorySelected(story);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (stories == null)
            return 0;
        else
            return stories.size();
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton storyButton;

        StoryViewHolder(View itemView) {
            super(itemView);
            storyButton = itemView.findViewById(R.id.storyButton);
        }
    }

    public void setStories(ArrayList<Story> stories) {
        this.stories = stories;
    }
}
