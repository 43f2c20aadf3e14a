/*
 * Base activity that hosts fragments in R.id.rootContainer through a FragmentNavigationManager,
 * which it creates in onCreate. Most navigation wrappers catch any Throwable and log it, so
 * callers get no error signal. Back and up presses go to the navigation manager first. It also
 * offers helpers that show and hide the soft keyboard.
 */
package com.draletix.mobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.vg1.fragment.navigation.FragmentNavigationManager;
import com.draletix.mobile.ui.views.anim.AnimationDecorator;
import com.draletix.util.Utils;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class MobileActivity extends AppCompatActivity {

    /**
     * Set in onCreate; every method below expects onCreate to have run.
     */
    protected FragmentNavigationManager fragmentNavigationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentNavigationManager = new FragmentNavigationManager(getSupportFragmentManager(),
                R.id.rootContainer, true);
    }

    public FragmentNavigationManager getFragmentNavigationManager() {
        return fragmentNavigationManager;
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the fragment was added.
     */
    public void addFragmentWithNewStack(BaseFragment fragment, int animation) {
        try {
            fragmentNavigationManager.addFragmentWithNewStack(fragment, animation);
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
    }

    public void addFragment(BaseFragment fragment, int animation) {
        try {
            fragmentNavigationManager.addFragment(fragment, animation);
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
    }

    public void replaceFragment(BaseFragment fragment, int animation) {
        try {
            fragmentNavigationManager.replaceFragment(fragment, animation);
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
    }

    /**
     * Unlike the add and replace wrappers, this is not wrapped, so exceptions from the manager
     * reach the caller.
     */
    public void removeFragment(int animation) {
        fragmentNavigationManager.removeLastFragment(animation);
    }

    /**
     * Returns the first fragment of the class in the current stack, cast to BaseFragment. It
     * returns null when there is none, on a manager error, or when the class is not a
     * BaseFragment, since that ClassCastException is caught too.
     */
    public <T> BaseFragment getFragmentIfPresent(Class<T> clazz) {
        try {
            ArrayList<T> list = fragmentNavigationManager.getFragmentFromCurrentStack(clazz);
            if (!Utils.isEmpty(list)) {
                return (BaseFragment) list.get(0);
            }
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
        return null;
    }

    public boolean isTopFragment(String tag) {
        return fragmentNavigationManager.isTopFragmentInCurrentStack(tag);
    }

    public void removeUntilRootFragment() {
        fragmentNavigationManager.removeUntilRootFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back; returning true reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only when the manager does not consume the press does the default back handling run,
        // which normally finishes the activity.
        if (!fragmentNavigationManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void showSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            // toggleSoftInput toggles, so calling this while the keyboard is visible can hide it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Throwable throwable) {
            Timber.d(throwable);
        }
    }

    public void hideSoftKeyboard() {
        try {
            // Hiding needs a focused view's window token; with nothing focused, the method does
            // nothing.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null) {
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Throwable throwable) {
            Timber.d(throwable);
        }
    }

    public void replaceRootFragment(BaseFragment fragment, String tag, int animation) {
        try {
            AnimationDecorator animationDecorator = fragmentNavigationManager.getAnimation(animation);
            // The pop animations reuse the forward enter and exit animations.
            // commitAllowingStateLoss lets this run after state is saved, at the cost of losing
            // the change if the activity is later restored.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(animationDecorator.getForwardEnterAnimation(),
                    animationDecorator.getForwardExitAnimation(),
                    animationDecorator.getForwardEnterAnimation(),
                    animationDecorator.getForwardExitAnimation()).replace(R.id.rootContainer, fragment, tag).commitAllowingStateLoss();
            // The fragment is registered as the stack root only after the transaction is committed
            // without throwing.
            fragmentNavigationManager.addRootInFragmentStack(fragment);
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
    }

    /**
     * Looks the fragment up by tag in the support FragmentManager; returns null when it is absent
     * or the lookup throws.
     */
    public Fragment getRootFragment(String tag) {
        Fragment fragment = null;
        try {
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        } catch (Throwable throwable) {
            Timber.w(throwable);
        }
        return fragment;
    }
}
