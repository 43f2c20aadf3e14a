/*
 * Holds process-wide settings as one enum instance: a weakly held Context, an exception-logging
 * callback, the app variant, the debug flag and a language string. initialize must run before
 * getApplicationContext or logExceptionAnalytics, because both dereference fields that only
 * initialize sets; initLogger is a separate step that installs Timber logging.
 */
package com.draletix.android;

import android.content.Context;

import com.draletix.UserDefaults;
import com.draletix.util.log.TimberDebugTree;
import com.draletix.util.log.TimberProductionTree;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public enum Application {
    INSTANCE;

    /**
     * Preference keys under which UserHandler saves the logged-in user id and API token through
     * UserDefaults.
     */
    public static final String API_TOKEN = "API_TOKEN";
    public static final String USER_ID = "USER_ID";
    public static final String SOCKET_ID = "SOCKET_ID";

    /**
     * App variant codes passed to initialize; appType stays 0 (UI) until then.
     */
    public static final int SMART_TOY_APP_UI = 0;
    public static final int SMART_TOY_APP_EMBEDDED = 1;
    public static final int SMART_TOY_SERVICE_UPDATER = 2;
    public static final int SMART_TOY_PARENT = 3;

    /**
     * Held weakly so the singleton does not keep the Context alive; getApplicationContext returns
     * null once it has been collected.
     */
    private WeakReference<Context> context;
    private ExceptionLogging exceptionLogging;
    private int appType = SMART_TOY_APP_UI;
    private boolean isDebug;

    private String language;

    public void initialize(Context cont, ExceptionLogging exceptionLogging, int appType) {
        context = new WeakReference<>(cont);
        this.appType = appType;
        this.exceptionLogging = exceptionLogging;

        UserDefaults.init();
    }

    public void initLogger(String tag, boolean isDebugBuild) {
        isDebug = isDebugBuild;

        // Each call plants one more tree in addition to any already planted.
        Timber.Tree tree = isDebugBuild ? new TimberDebugTree() : new TimberProductionTree();
        Timber.tag(tag);
        Timber.plant(tree);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Context getApplicationContext() {
        return context.get();
    }

    /**
     * Needs initialize to have supplied the callback first.
     */
    public void logExceptionAnalytics(Throwable t) {
        exceptionLogging.logExceptionAnalytics(t);
    }

    public int getSmartToyAppType() {
        return appType;
    }

    public boolean isEmbeddedToy() {
        return appType == SMART_TOY_APP_EMBEDDED;
    }

    public boolean isParent() {
        return appType == SMART_TOY_PARENT;
    }

    public interface ExceptionLogging {
        void logExceptionAnalytics(Throwable t);
    }
}
