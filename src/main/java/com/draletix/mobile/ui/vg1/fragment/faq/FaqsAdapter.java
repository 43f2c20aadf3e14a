/*
 * Recycler adapter for question/answer rows that expand and collapse on tap. The expanded flag
 * lives on each Faq object, so it survives view recycling, and bind restores it without animation.
 * A tap notifies the optional listener, flips the flag through setExpanded with a fade-in, rebinds
 * the row and, when it is the last visible row, scrolls to it. onAttachedToRecyclerView captures
 * the RecyclerView that this scroll step needs.
 */
package com.draletix.mobile.ui.vg1.fragment.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;

import java.util.ArrayList;

import timber.log.Timber;

public class FaqsAdapter extends RecyclerView.Adapter<FaqsAdapter.FaqViewHolder> {

    public class FaqViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout titleLayout;
        LinearLayout descLayout;
        AppCompatImageButton expandButton;
        AppCompatTextView categoryLabel;
        AppCompatTextView categoryDescLabel;
        View divider;

        /**
         * The item last bound to this holder; click handling reads its flag rather than a position
         * lookup.
         */
        Faq faq;

        FaqViewHolder(View itemView) {
            super(itemView);

            titleLayout = itemView.findViewById(R.id.titleLayout);
            expandButton = itemView.findViewById(R.id.expandButton);
            descLayout = itemView.findViewById(R.id.descLayout);
            categoryLabel = itemView.findViewById(R.id.categoryLabel);
            divider = itemView.findViewById(R.id.divider);
            categoryDescLabel = itemView.findViewById(R.id.categoryDescLabel);
        }

        /**
         * Restores the stored expanded state without animating, so recycled rows don't replay the
         * fade.
         */
        public void bind(Faq faq) {
            this.faq = faq;
            categoryLabel.setText(faq.getQuestion());
            categoryDescLabel.setText(faq.getAnswer());

            setExpanded(faq.isExpanded(), false, this);
        }
    }

    public interface FaqSelectedListener {
        void onFaqSelected(Faq faq);
    }

    private Context context;
    /**
     * Null until the adapter is attached; the scroll code that uses it sits in a try block that
     * only logs failures.
     */
    private RecyclerView recyclerView;

    /**
     * Held by reference, so in-place changes the owner makes appear after the next notify call.
     */
    private ArrayList<Faq> faqs;
    private FaqSelectedListener listener;

    public FaqsAdapter(Context context, ArrayList<Faq> faqs, FaqSelectedListener listener) {
        this.context = context;
        this.faqs = faqs;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vg1_faq_item, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqViewHolder holder, final int position) {
        holder.bind(faqs.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFaqSelected(holder.faq);

                // Flips the flag on the visible holder first; notifyItemChanged then rebinds the
                // row from that already-updated flag, so the view and the Faq stay in agreement.
                setExpanded(!holder.faq.isExpanded(), true, holder);
                notifyItemChanged(position);

                try {
                    // The cast assumes a LinearLayoutManager; any other manager or a missing
                    // recycler throws, and the catch only logs it.
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                    // Example: with rows 0 to 5 on screen, expanding row 5 grows it past the
                    // bottom edge, so the list scrolls to 5; expanding row 2 causes no scroll.
                    if (position == layoutManager.findLastVisibleItemPosition())
                        recyclerView.scrollToPosition(position);
                } catch (Exception e) {
                    Timber.d(e);
                }
            }
        });
    }

    /**
     * Writes the flag back to the Faq before syncing the arrow's selected state and the answer's
     * visibility. The 300 ms fade from alpha 0 runs only on an animated expand; collapsing hides
     * the answer at once.
     */
    private void setExpanded(boolean expand, boolean animate, FaqViewHolder holder) {
        holder.faq.setExpanded(expand);
        holder.expandButton.setSelected(expand);
        holder.descLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
        if (expand && animate) {
            holder.descLayout.setAlpha(0f);
            holder.descLayout.animate().setDuration(300).alpha(1f).start();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return faqs == null ? 0 : faqs.size();
    }

    /**
     * Only swaps the reference; the caller must follow with a notify call.
     */
    public void setFaqs(ArrayList<Faq> faqs) {
        this.faqs = faqs;
    }
}
