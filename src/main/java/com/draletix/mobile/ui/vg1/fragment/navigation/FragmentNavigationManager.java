package com.draletix.mobile.ui.vg1.fragment.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.anim.AddAnimationDecorator;
import com.draletix.mobile.ui.views.anim.AnimationDecorator;
import com.draletix.mobile.ui.views.anim.ChainAnimationDecorator;
import com.draletix.mobile.ui.views.anim.FadeInDecorator;
import com.draletix.mobile.ui.views.anim.NoAnimationDecorator;
import com.draletix.mobile.ui.views.anim.ReplaceAnimationDecorator;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Keeps one stack of fragments shown in a single container. The first entry is the root; every
 * later entry is added on top of the ones below, which stay in place underneath (overlays such as
 * the info bubbles and the intro need the screen below them). Animation ints: 0 none, 1 add/pop of
 * a screen, 2 replace root forward, 3 chain forward, 4 chain back, 5 fade.
 */
public class FragmentNavigationManager {

    public interface FragmentInterface {
        Fragment getFragment();

        boolean onBackPressed();

        String defineUniqueKey();

        void onVisibleFromBackground();
    }

    //========================================================================================================================
    //------------------------------------------------------------ Datamembers ---------------------------------------------//
    //========================================================================================================================
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final boolean allowStateLoss;
    private final ArrayList<Fragment> fragmentStack = new ArrayList<>();
    /**
     * The animation each stack entry was added with, so a back press pops it the same way.
     */
    private final ArrayList<Integer> stackAnimations = new ArrayList<>();

    public FragmentNavigationManager(FragmentManager fragmentManager, int containerId, boolean allowStateLoss) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.allowStateLoss = allowStateLoss;
    }

    //========================================================================================================================
    //----------------------------------------------------------- Functions ---------------------------------------------//
    //========================================================================================================================

    /**
     * Always returns a decorator with real anim resources: a fragment's onCreateAnimation may load
     * the id it is given, and id 0 does not exist.
     */
    public AnimationDecorator getAnimation(int animation) {
        switch (animation) {
            case 1:
                return new AddAnimationDecorator();
            case 2:
                return new ReplaceAnimationDecorator();
            case 3:
                return new ChainAnimationDecorator(true);
            case 4:
                return new ChainAnimationDecorator(false);
            case 5:
                return new FadeInDecorator();
            default:
                return new NoAnimationDecorator();
        }
    }

    /**
     * Removes everything in the container and starts a new stack with this fragment as its root.
     */
    public void addFragmentWithNewStack(BaseFragment fragment, int animation) {
        commit(beginTransaction(animation).replace(containerId, fragment, fragment.defineUniqueKey()));
        addRootInFragmentStack(fragment);
    }

    /**
     * Adds the fragment on top of the current stack. A fragment whose unique key matches the top
     * one is not added twice.
     */
    public void addFragment(BaseFragment fragment, int animation) {
        if (fragmentStack.isEmpty()) {
            addFragmentWithNewStack(fragment, animation);
            return;
        }
        String key = fragment.defineUniqueKey();
        if (key != null && !key.isEmpty() && isTopFragmentInCurrentStack(key)) {
            Timber.d("Fragment %s is already on top", key);
            return;
        }
        commit(beginTransaction(animation).add(containerId, fragment, key));
        fragmentStack.add(fragment);
        stackAnimations.add(animation);
    }

    /**
     * Swaps the top fragment for the given one; with only the root left, the root is replaced.
     */
    public void replaceFragment(BaseFragment fragment, int animation) {
        if (fragmentStack.size() <= 1) {
            addFragmentWithNewStack(fragment, animation);
            return;
        }
        int last = fragmentStack.size() - 1;
        Fragment top = fragmentStack.remove(last);
        stackAnimations.remove(last);
        commit(beginTransaction(animation).remove(top).add(containerId, fragment, fragment.defineUniqueKey()));
        fragmentStack.add(fragment);
        stackAnimations.add(animation);
    }

    /**
     * Pops the top fragment; the root is never removed. The fragment below is told it is visible
     * again.
     */
    public void removeLastFragment(int animation) {
        if (fragmentStack.size() <= 1) {
            return;
        }
        int last = fragmentStack.size() - 1;
        Fragment top = fragmentStack.remove(last);
        stackAnimations.remove(last);
        commit(beginTransaction(animation).remove(top));
        notifyVisibleFromBackground();
    }

    public void removeUntilRootFragment() {
        if (fragmentStack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = beginTransaction(0);
        while (fragmentStack.size() > 1) {
            int last = fragmentStack.size() - 1;
            transaction.remove(fragmentStack.remove(last));
            stackAnimations.remove(last);
        }
        commit(transaction);
        notifyVisibleFromBackground();
    }

    /**
     * Registers a root that was put into the container elsewhere (MobileActivity.replaceRootFragment
     * replaces the container's content, so the old stack is gone).
     */
    public void addRootInFragmentStack(Fragment fragment) {
        fragmentStack.clear();
        stackAnimations.clear();
        fragmentStack.add(fragment);
        stackAnimations.add(1);
    }

    /**
     * Instances of the class in the current stack, topmost first.
     */
    public <T> ArrayList<T> getFragmentFromCurrentStack(Class<T> clazz) {
        ArrayList<T> fragments = new ArrayList<>();
        for (int i = fragmentStack.size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentStack.get(i);
            if (clazz.isInstance(fragment)) {
                fragments.add(clazz.cast(fragment));
            }
        }
        return fragments;
    }

    public boolean isTopFragmentInCurrentStack(String tag) {
        Fragment top = getTopFragment();
        return tag != null && top instanceof FragmentInterface && tag.equals(((FragmentInterface) top).defineUniqueKey());
    }

    /**
     * True when the top fragment consumed the press or a fragment was popped; false when only the
     * root is left, so the activity handles it.
     */
    public boolean onBackPressed() {
        Fragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top instanceof FragmentInterface && ((FragmentInterface) top).onBackPressed()) {
            return true;
        }
        if (fragmentStack.size() > 1) {
            removeLastFragment(stackAnimations.get(stackAnimations.size() - 1));
            return true;
        }
        return false;
    }

    private Fragment getTopFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    private void notifyVisibleFromBackground() {
        Fragment top = getTopFragment();
        if (top instanceof FragmentInterface) {
            try {
                ((FragmentInterface) top).onVisibleFromBackground();
            } catch (Throwable throwable) {
                Timber.w(throwable);
            }
        }
    }

    private FragmentTransaction beginTransaction(int animation) {
        AnimationDecorator animationDecorator = getAnimation(animation);
        return fragmentManager.beginTransaction().setCustomAnimations(animationDecorator.getForwardEnterAnimation(),
                animationDecorator.getForwardExitAnimation(),
                animationDecorator.getForwardEnterAnimation(),
                animationDecorator.getForwardExitAnimation());
    }

    private void commit(FragmentTransaction transaction) {
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
