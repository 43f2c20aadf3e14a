/*
 * Shows each Game from a list as a RecyclerView row whose image darkens while pressed and reports
 * a finished tap to a GameSelectedListener. onCreateViewHolder inflates the row layout, and each
 * GameViewHolder builds one touch listener in its constructor. bind loads the game's icon by
 * resource name and then either attaches that listener or, for a disabled game, dims the image,
 * removes the listener and shows a coming-soon label. The listener passes on the holder's game
 * field, which bind sets, and all holders' listeners reuse the adapter's single hitRect.
 */
package com.draletix.mobile.ui.vg1.fragment.game;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.objects.Game;
import com.draletix.mobile.ui.vg1.fragment.soundboard.SoundNameTextView;
import com.draletix.mobile.utils.Util;

import java.util.List;

public class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> {

    /**
     * Held by reference, not copied; a null list counts as zero items in getItemCount.
     */
    private List<Game> games;
    private GameSelectedListener listener;
    /**
     * Scratch rectangle shared by every holder's touch listener and overwritten on each ACTION_UP,
     * so no Rect is allocated per tap.
     */
    private Rect hitRect = new Rect();

    public GamesAdapter(List<Game> games, GameSelectedListener listener) {
        this.games = games;
        this.listener = listener;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vg1_game_item, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // bind receives the row's own context, which it uses for the coming-soon string.
        holder.bind(holder.itemView.getContext(), games.get(position));
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    public interface GameSelectedListener {
        void onGameSelected(Game game);
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {

        private Game game;
        private AppCompatImageView gameImage;
        private SoundNameTextView comingSoonLabel;
        /**
         * Kept in a field so bind can reattach the same listener after a disabled game removed it.
         */
        private final View.OnTouchListener touchListener;
        GameViewHolder(View itemView) {
            super(itemView);
            // image
            gameImage = itemView.findViewById(R.id.gameImage);
            // coming soon label
            comingSoonLabel = itemView.findViewById(R.id.comingSoonLabel);
            // TouchListener
            // Resolved once per holder and reused for every press on this item.
            int lightLayer = ContextCompat.getColor(itemView.getContext(), R.color.vg1_dark_blue_50);
            touchListener = (v, event) -> {
                switch (event.getAction()) {
                    // Returning true on press claims the gesture, so this view goes on to receive
                    // the UP or CANCEL for the same press.
                    case MotionEvent.ACTION_DOWN:
                        gameImage.getDrawable().setColorFilter(lightLayer, PorterDuff.Mode.SRC_ATOP);
                        return true;
                    case MotionEvent.ACTION_UP:
                        gameImage.getDrawable().clearColorFilter();
                        // Example: an item with left 0 and top 200 that is 150 px tall has a hit
                        // rect from 200 to 350; a release at y 40 inside it maps to 240 and counts
                        // as a tap, while a finger dragged down to y 170 maps to 370 and selects
                        // nothing.
                        itemView.getHitRect(hitRect);
                        // The hit rect is in the list's coordinates, the event in the item's.
                        if (listener != null && hitRect.contains(itemView.getLeft() + (int) event.getX(),
                                itemView.getTop() + (int) event.getY())) {
                            // Reports the game last passed to bind, so a recycled holder reports
                            // the row it currently shows.
                            listener.onGameSelected(game);
                        }
                        return true;
                    // A cancelled press, as when a parent takes over the gesture, clears the
                    // highlight without selecting.
                    case MotionEvent.ACTION_CANCEL:
                        gameImage.getDrawable().clearColorFilter();
                        return true;
                }
                // Moves and any other actions are left unhandled.
                return false;
            };
            itemView.setOnTouchListener(touchListener);
        }

        public void bind(Context context, Game game) {
            this.game = game;

            // The icon is found by the resource name that the game carries.
            int iconId = Util.getDrawableResIdForName(gameImage.getContext(), game.getIcon());
            gameImage.setImageResource(iconId);
            if (!game.isEnabled()) {
                // darken image
                int darkLayer = ContextCompat.getColor(itemView.getContext(), R.color.bg_transparent_black);
                // SRC_ATOP tints only the image's drawn pixels with the translucent layer, leaving
                // transparent areas untouched.
                gameImage.getDrawable().setColorFilter(darkLayer, PorterDuff.Mode.SRC_ATOP);
                // disable touch listener
                itemView.setOnTouchListener(null);
                // show coming soon label
                comingSoonLabel.setVisibility(View.VISIBLE);
                comingSoonLabel.setText(context.getResources().getString(R.string.coming_soon));
            } else {
                // A recycled holder may have shown a disabled game.
                itemView.setOnTouchListener(touchListener);
                // GONE rather than INVISIBLE, so the label takes no layout space on enabled rows.
                comingSoonLabel.setVisibility(View.GONE);
            }

        }
    }
}
