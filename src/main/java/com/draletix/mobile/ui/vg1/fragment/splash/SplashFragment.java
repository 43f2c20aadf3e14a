/*
 * Shows the splash layout, bounces the logo up to one and a half times its size, then hands over
 * to the next splash fragment. initView starts the animation as soon as the view is inflated. The
 * animation's end listener posts a delayed task on the logo view, and that task builds the next
 * fragment and swaps it in as the root through the base activity. With the fixed values the swap
 * is requested about 1.7 seconds after the view is created: a 200 ms delay, a 500 ms animation,
 * then a 1000 ms wait.
 */
package com.draletix.mobile.ui.vg1.fragment.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.caverock.androidsvg.SVGImageView;
import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.anim.ReplaceAnimationDecorator;

import timber.log.Timber;

public class SplashFragment extends BaseFragment {

    private SVGImageView gameBudLogo;

    public SplashFragment() {
        // Required empty public constructor
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    public static String newInstanceTag() {
        return SplashFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_splash, container, false);

        // initialize the view
        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        // The animation and the delayed task both hang off this view, so it must be found before
        // the chain below is built.
        gameBudLogo = mainView.findViewById(R.id.gameBudLogo);

        // BounceInterpolator makes the scale settle with a few bounces at the end rather than
        // stopping smoothly.
        gameBudLogo.animate()
                .setStartDelay(200)
                .setInterpolator(new BounceInterpolator())
                .scaleX(1.5f).scaleY(1.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);


                        // Posting on the logo view runs the swap on the main thread one second
                        // after the animation ends, so the enlarged logo stays on screen for that
                        // time.
                        gameBudLogo.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception while creating or swapping in the next screen is
                                // logged, and this screen stays up.
                                try {
                                    TalkingTomSplashFragment splashFragment = TalkingTomSplashFragment.newInstance();
                                    // The new fragment's own unique key is used as its tag for the
                                    // root replacement.
                                    getBaseActivity().replaceRootFragment(splashFragment, splashFragment.defineUniqueKey(), 2);
                                } catch (Exception e) {
                                    Timber.w(e);
                                }
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    public String defineUniqueKey() {
        // Returns the simple class name, the same string as newInstanceTag, so every instance of
        // this fragment shares one key.
        return getClass().getSimpleName();
    }

    @Override
    public void setAnimationDecorator() {
        // Installs a ReplaceAnimationDecorator as this fragment's transition decorator.
        animationDecorator = new ReplaceAnimationDecorator();
    }

}
