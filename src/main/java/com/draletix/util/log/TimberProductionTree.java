/*
 * Release logging tree that writes nothing to logcat; it only sends warnings and errors carrying a
 * throwable to exception analytics and prints their stack trace.
 */
package com.draletix.util.log;

import android.util.Log;

import com.draletix.android.Application;

import timber.log.Timber;

public class TimberProductionTree extends Timber.Tree {
    @Override protected void log(final int priority, final String tag, final String msg, final Throwable t) {
        if ((priority == Log.WARN || priority == Log.ERROR) && t != null) {
            Application.INSTANCE.logExceptionAnalytics(t);
            t.printStackTrace();
        }
    }
}
