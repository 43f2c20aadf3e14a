/*
 * Shows a support web page with a loading indicator over it until the page reports full progress,
 * plus a back control that pops one entry. onCreateView must assign mainView before initView runs,
 * because initView finds every child view through it. Links followed inside the page load in the
 * same WebView instead of leaving the app.
 */
package com.draletix.mobile.ui.vg1.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.wang.avi.AVLoadingIndicatorView;

import timber.log.Timber;

public class TroubleshootingFragment extends BaseFragment {

  private LinearLayout backButton;
  private WebView termsWebView;
  private AVLoadingIndicatorView activityIndicator;

  public static TroubleshootingFragment newInstance() {
    return new TroubleshootingFragment();
  }

  public static String newInstanceTag() {
    return TroubleshootingFragment.class.getSimpleName();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.vg1_troubleshooting, container, false);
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

    // JavaScript is enabled before the first load, so the page's scripts run from the first
    // request.
    termsWebView.getSettings().setJavaScriptEnabled(true);
    termsWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL keeps link navigation inside this WebView rather
        // than handing it to another app.
        view.loadUrl(url);
        return true;
      }
    });
    termsWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // At progress 100 the first load is done; the chrome client is then detached, so later
        // page loads get no progress callbacks and the indicator stays hidden.
        if (newProgress == 100) {
          try {
            activityIndicator.setVisibility(View.GONE);
            termsWebView.setWebChromeClient(null);
          } catch (Exception e) {
            Timber.w(e);
          }
        }
      }
    });

    // The indicator is made visible before loadUrl, so it covers the whole first load.
    activityIndicator.setVisibility(View.VISIBLE);
    termsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
    termsWebView.loadUrl("https://www.toymaker.example/support");
  }

  @Override
  public String defineUniqueKey() {
    return getClass().getSimpleName();
  }
}
