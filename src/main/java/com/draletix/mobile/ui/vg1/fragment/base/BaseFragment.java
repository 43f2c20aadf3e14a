/*
 * Abstract base for the app's fragments, plugging them into FragmentNavigationManager's interface
 * and routing navigation through the host MobileActivity. The lifecycle pairs two hooks: initView
 * calls addObservers, and onDestroyView calls removeObservers, so whatever a subclass registers in
 * one should be undone in the other. Subclasses must assign mainView, normally in onCreateView,
 * before calling initView, because the overrides look their views up in it. Each instance gets an
 * AddAnimationDecorator from the constructor.
 */
package com.draletix.mobile.ui.vg1.fragment.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draletix.mobile.activity.MobileActivity;
import com.draletix.mobile.ui.vg1.fragment.navigation.FragmentNavigationManager;
import com.draletix.mobile.ui.views.anim.AddAnimationDecorator;
import com.draletix.mobile.ui.views.anim.AnimationDecorator;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment implements FragmentNavigationManager.FragmentInterface {

    //========================================================================================================================
    //------------------------------------------------------------ Datamembers ---------------------------------------------//
    //========================================================================================================================
    protected View mainView;
    /**
     * Set during construction by setAnimationDecorator. A subclass override of that method runs
     * before the subclass's own field initializers.
     */
    protected AnimationDecorator animationDecorator;
    //========================================================================================================================
    //------------------------------------------------------------ Constructor ---------------------------------------------//
    //========================================================================================================================
    public BaseFragment(){
        setAnimationDecorator();
    }
    //========================================================================================================================
    //----------------------------------------------------------- Over rides ---------------------------------------------//
    //========================================================================================================================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        // The default is false. DashboardIntroFragment overrides this to return true.
        return false;
    }
    //========================================================================================================================
    //----------------------------------------------------------- Functions ---------------------------------------------//
    //========================================================================================================================

    protected void initView() {
        // This is the single place where observer registration starts, so subclasses that override
        // initView must call super to keep their observers.
        addObservers();
    }

    /**
     * Empty hooks by default. Subclass overrides call super first so that each level of the
     * hierarchy adds or removes its own notifications.
     */
    protected void addObservers() {

    }

    protected void removeObservers() {

    }

    public MobileActivity getBaseActivity() {
        // This works only while the fragment is attached to a MobileActivity. Under any other host
        // the cast throws, and while detached getActivity gives null, which pop would then
        // dereference.
        return (MobileActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        // Observers are removed before the view is torn down, so no notification reaches a handler
        // that writes into views of a destroyed layout.
        removeObservers();
        super.onDestroyView();
    }

    public void pop(int navigationType){
        // Hands the navigation type to the host activity, which decides what is removed.
        getBaseActivity().removeFragment(navigationType);
    }
    //========================================================================================================================
    //----------------------------------------------------------- Getters / Setters ---------------------------------------------//
    //========================================================================================================================
    @Override
    public String defineUniqueKey(){ return ""; }

    @Override
    public void onVisibleFromBackground(){
        // Logs through the fragment's toString. Subclasses add their own work after calling super.
        Timber.d("Fragment onVisibleFromBackground = %s", this.toString());
    }

    public void setAnimationDecorator() {
        // Each call makes a new decorator, so fragments never share one.
        this.animationDecorator = new AddAnimationDecorator();
    }
}
