/*
 * Screen that lists FAQs and filters them as the user types. initView wires the buttons and builds
 * the adapter around filteredFaqs, a copy of the full list from DataManager. It also registers
 * this fragment as focus, text and editor listener on the search box. Each text change runs
 * showSearchResults, which edits filteredFaqs in place and notifies the adapter; when the new term
 * extends the previous one, lastSearchTerm lets it narrow the current results. The info button
 * opens an overlay whose arrow lines up with that button.
 */
package com.draletix.mobile.ui.vg1.fragment.faq;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.managers.DataManager;
import com.draletix.mobile.ui.vg1.fragment.dashboard.BaseDashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.settings.SettingsFragment;
import com.draletix.mobile.ui.views.BackButton;
import com.draletix.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FaqsFragment extends BaseDashboardFragment implements
        View.OnClickListener,
        FaqsAdapter.FaqSelectedListener,
        TextView.OnEditorActionListener,
        View.OnFocusChangeListener,
        TextWatcher {

    public static FaqsFragment newInstance() {
        return new FaqsFragment();
    }

    public static String newInstanceTag() {
        return FaqsFragment.class.getSimpleName();
    }

    private BackButton backButton;
    private AppCompatTextView infoButton;
    private AppCompatImageView settingsButton;

    private RecyclerView faqsRecyclerView;
    /**
     * Full unfiltered list; each reset and each full rescan starts from it.
     */
    private List<Faq> faqs;
    /**
     * The same list instance the adapter holds, so edits made here are exactly what the adapter
     * shows.
     */
    private ArrayList<Faq> filteredFaqs;
    private FaqsAdapter faqsAdapter;

    private AppCompatEditText searchInput;
    /**
     * Starts empty, so the first typed term contains it and takes the narrowing branch over the
     * full copy.
     */
    private String lastSearchTerm = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.vg1_faqs, container, false);

        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        infoButton = mainView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);

        settingsButton = mainView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        searchInput = mainView.findViewById(R.id.searchInput);

        faqsRecyclerView = mainView.findViewById(R.id.faqsRecyclerView);
        faqs = DataManager.INSTANCE.getFaqs();

        // Copying means filtering never removes anything from the source list.
        filteredFaqs = new ArrayList<>(faqs);
        faqsAdapter = new FaqsAdapter(getContext(), filteredFaqs, this);
        faqsRecyclerView.setAdapter(faqsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        faqsRecyclerView.setLayoutManager(layoutManager);

        final DividerItemDecoration divider = new DividerItemDecoration(getContext(), R.drawable.recycler_divider);
        faqsRecyclerView.addItemDecoration(divider);

        // Disabling change animations stops notifyItemChanged from cross-fading a row on expand or
        // collapse, leaving only the adapter's own fade.
        final SimpleItemAnimator animator = (SimpleItemAnimator) faqsRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        searchInput.setOnFocusChangeListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == infoButton) {
            // Distance from the root view's right edge to the info button's horizontal centre.
            // Example: root 1080 px wide, button right at 1000 and 80 wide gives 1080 - 1000 + 40
            // = 120 px.
            int pointerEndMargin = mainView.getWidth()
                    - (infoButton.getRight())
                    + infoButton.getWidth() / 2;
            getBaseActivity().addFragment(InfoFragment.newInstance(getString(R.string.faq_info), pointerEndMargin), 5);
        } else if (v == backButton) {
            pop(1);
        } else if (v == settingsButton) {
            getBaseActivity().addFragment(SettingsFragment.newInstance(), 1);
        }
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    @Override
    public void onFaqSelected(Faq faq) {
        // Selection is only logged; expanding and collapsing happen inside the adapter.
        Timber.d("Faq selected %s", faq.getQuestion());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key hides the keyboard and consumes the action; other actions return false so
        // default handling goes on.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            getBaseActivity().hideSoftKeyboard();
            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard is hidden whenever the search box loses focus.
        if (!hasFocus)
            getBaseActivity().hideSoftKeyboard();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every keystroke, using the full text after the change.
        showSearchResults(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Picks one of three paths. An empty term restores everything. A longer term that contains the
     * previous one filters the current results further. Any other change, such as deleting
     * characters or pasting a different term, rescans the full list. Matching is case-insensitive
     * over both question and answer.
     */
    private void showSearchResults(String searchTerm) {

        if (Utils.isEmpty(searchTerm)) {
            filteredFaqs.clear();
            filteredFaqs.addAll(faqs);
        } else if (searchTerm.length() > lastSearchTerm.length()
                && StringUtils.containsIgnoreCase(searchTerm, lastSearchTerm)) {
            // the new term only narrows the previous one, so filter the current results further
            ArrayList<Faq> unmatchedFaqs = new ArrayList<>();
            // Narrowing is sound because any row containing the longer term also contains the
            // shorter term inside it, so rows dropped earlier could not match again; an empty
            // result simply stays empty.
            if (!filteredFaqs.isEmpty()) {
                for (Faq faq : filteredFaqs) {
                    if (!StringUtils.containsIgnoreCase(faq.getQuestion(), searchTerm)
                            && !StringUtils.containsIgnoreCase(faq.getAnswer(), searchTerm)) {
                        // Non-matches are collected and removed after the loop, since removing
                        // inside a for-each over the same list would throw
                        // ConcurrentModificationException.
                        unmatchedFaqs.add(faq);
                    }
                }
                filteredFaqs.removeAll(unmatchedFaqs);
            }
        } else {
            // Reached when the term shrinks or changes; for example, deleting from "pa" back to
            // "p" fails the length test, so the list is rebuilt from all FAQs.
            filteredFaqs.clear();
            for (Faq faq : faqs) {
                if (StringUtils.containsIgnoreCase(faq.getQuestion(), searchTerm)
                        || StringUtils.containsIgnoreCase(faq.getAnswer(), searchTerm)) {
                    filteredFaqs.add(faq);
                }
            }
        }

        // Remembered so the next call can decide whether narrowing applies.
        lastSearchTerm = searchTerm;

        // The adapter receives the same list it already holds; notifyDataSetChanged redraws every
        // row because the filtering does not track individual insertions or removals.
        faqsAdapter.setFaqs(filteredFaqs);
        faqsAdapter.notifyDataSetChanged();
    }
}
