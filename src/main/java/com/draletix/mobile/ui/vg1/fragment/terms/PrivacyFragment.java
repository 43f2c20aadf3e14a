/*
 * Shows the privacy page inside an in-app WebView, with a loading indicator and a back button that
 * pops this fragment. initView wires the views, enables JavaScript and keeps link taps inside the
 * same WebView. The indicator stays visible until the first load reports full progress. The page
 * loads as the last step of initView, after both clients are set.
 */
package com.draletix.mobile.ui.vg1.fragment.terms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.wang.avi.AVLoadingIndicatorView;

import timber.log.Timber;

public class PrivacyFragment extends BaseFragment {

    private BackButtonLight backButton;
    private WebView termsWebView;
    private AVLoadingIndicatorView activityIndicator;

    public PrivacyFragment() {
        // Required empty public constructor
    }

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    public static String newInstanceTag() {
        return PrivacyFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_privacy, container, false);

        // initialize the view
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = mainView.findViewById(R.id.backButton);
        termsWebView = mainView.findViewById(R.id.termsWebView);
        activityIndicator = mainView.findViewById(R.id.activityIndicator);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop(1);
            }
        });

        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link in this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        termsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only the 100 percent report hides the spinner, so partial progress leaves it
                // showing.
                if (progress == 100) {
                    try {
                        activityIndicator.setVisibility(View.GONE);
                        // Removing the chrome client after the first full load means later page
                        // loads no longer touch the indicator.
                        termsWebView.setWebChromeClient(null);
                    } catch (Exception e) {
                        Timber.w(e);
                    }
                }
            }
        });

        // A transparent background lets the layout behind the WebView show through while the page
        // is blank or loading.
        termsWebView.setBackgroundColor(Color.TRANSPARENT);

        activityIndicator.setVisibility(View.VISIBLE);
        termsWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
        // Loaded last so the clients and the indicator state set above are in place for the first
        // progress callback.
        termsWebView.loadUrl("https://www.toycompany.example/privacy");
    }

    @Override
    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }
}
