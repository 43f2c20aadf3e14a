/*
 * Shows the terms acceptance screen. Two buttons open the terms and privacy pages in another app,
 * and the accept button records consent and moves on to turning on the toy. Accepting stores a
 * boolean flag in UserDefaults and advances the onboarding step in the toy's profile when a
 * profile exists. It then replaces the root fragment with TurnOnToyFragment. No state is kept
 * between the handlers.
 */
package com.draletix.mobile.ui.vg1.fragment.terms;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.gamebud.talkingtom.R;
import com.draletix.UserDefaults;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TurnOnToyFragment;
import com.draletix.mobile.utils.Const;

import timber.log.Timber;

public class AcceptTermsFragment extends BaseFragment {

    private AppCompatButton termsButton;
    private AppCompatButton policyButton;
    private AppCompatButton acceptButton;

    public AcceptTermsFragment() {
        // Required empty public constructor
    }

    public static AcceptTermsFragment newInstance() {
        return new AcceptTermsFragment();
    }

    public static String newInstanceTag() {
        return AcceptTermsFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_accept_terms, container, false);

        // initialize the view
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        termsButton = mainView.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the link to another app. startActivity throws
                // ActivityNotFoundException when no installed app can open it, which is logged.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toycompany.example/terms"));
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Timber.w(e);
                }
            }
        });

        policyButton = mainView.findViewById(R.id.policyButton);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as the terms button, for the privacy page.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toycompany.example/privacy"));
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Timber.w(e);
                }
            }
        });

        acceptButton = mainView.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("done");
                // Written first, so the flag is stored before any profile update or navigation
                // runs.
                UserDefaults.putBoolean("HAS_ACCEPTED_TERMS", true);

                // The onboarding step is written only when the toy already has a profile. Without
                // one, the flag is still saved and navigation still happens.
                if (ToysManager.INSTANCE.getToy().getProfile() != null) {
                    // The step constant is converted to its decimal string before being stored in
                    // the profile JSON.
                    ToysManager.INSTANCE.updateProfileJson("ON_BOARDING_STEP", String.valueOf(Const.PAIR_TOY));
                }

                TurnOnToyFragment turnOnToyFragment = TurnOnToyFragment.newInstance();
                // Swaps TurnOnToyFragment in as the root, keyed by its own unique key.
                getBaseActivity().replaceRootFragment(turnOnToyFragment, turnOnToyFragment.defineUniqueKey(), 2);
            }
        });
    }

    @Override
    public String defineUniqueKey() {
        // Simple class name, matching newInstanceTag.
        return getClass().getSimpleName();
    }
}
