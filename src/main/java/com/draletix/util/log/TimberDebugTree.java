/*
 * Debug logging tree that tags each line with thread, file, line and method, and sends warnings
 * and errors carrying a throwable to exception analytics before logging them.
 */
package com.draletix.util.log;

import android.util.Log;

import com.draletix.android.Application;

import timber.log.Timber;

public class TimberDebugTree extends Timber.DebugTree {
    @Override protected String createStackElementTag(final StackTraceElement element) {
        return String.format("[%s](%s:%s)#%s", Thread.currentThread().getName(), element.getFileName(),
            element.getLineNumber(), element.getMethodName());
    }

    @Override protected void log(final int priority, final String tag, final String msg, final Throwable t) {
        if ((priority == Log.WARN || priority == Log.ERROR) && t != null)
            Application.INSTANCE.logExceptionAnalytics(t);

        super.log(priority, tag, msg, t);
    }
}
