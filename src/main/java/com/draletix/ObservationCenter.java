/*
 * Routes string-keyed notifications to registered listeners, reaching each listener only through a
 * weak reference so that registering does not keep it alive. addObserver appends to a list kept
 * per key, removeObserver drops one listener or the whole key, and notifyObservers posts each live
 * listener's callback to the main looper. All three methods lock the same object, so only one
 * thread at a time reads or changes the shared map and its lists.
 */
package com.draletix;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public enum ObservationCenter {

    /**
     * As the single enum constant, every caller shares one map and one handler.
     */
    INSTANCE;

    public interface ObserverListener {
        void handleNotification(String observerKey, Object... args);
    }

    private final String OBSERVERS_LOCK = "OBSERVERS_LOCK";
    /**
     * Maps each key to its registrations; references whose listener has been collected stay in the
     * list and are skipped.
     */
    private final HashMap<String,  ArrayList<WeakReference<ObserverListener>> > observersMap = new HashMap<>();

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public void removeObserver(String observerKey, ObserverListener observer) {
        synchronized (OBSERVERS_LOCK) {
            if (observerKey == null) {
                return;
            }

            // Any failure is logged as a warning and swallowed, so callers never receive an
            // exception; the same holds in addObserver and notifyObservers.
            try {
                ArrayList<WeakReference<ObserverListener>> observers = observersMap.get(observerKey);
                if (observers != null) {
                    // A null observer removes every observer registered for the key
                    if (observer == null) {
                        observersMap.remove(observerKey);
                    }
                    else {
                        WeakReference<ObserverListener> ref;
                        for (int i = 0; i < observers.size(); i++) {
                            ref = observers.get(i);
                            if (ref != null) {
                                if (ref.get() != null) {
                                    // Compares identity, so every registration of this exact
                                    // instance is removed, but not one that is merely equal to it.
                                    if (ref.get() == observer) {
                                        observers.remove(i);
                                        // Stepping back re-checks the element that shifted into
                                        // slot i; with the same listener at slots 0 and 1, both
                                        // are removed.
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                Timber.w(error);
            }
        }
    }

    public void addObserver(String observerKey, ObserverListener observer) {
        synchronized (OBSERVERS_LOCK) {
            if (observerKey == null) {
                return;
            }

            if (observer == null) {
                return;
            }

            try {
                ArrayList<WeakReference<ObserverListener>> observers = observersMap.get(observerKey);
                if (observers == null) {
                    observers = new ArrayList<WeakReference<ObserverListener>>();
                    observersMap.put(observerKey, observers);
                }
                // There is no duplicate check, so a listener added twice is called twice for each
                // notification.
                observers.add(new WeakReference<ObserverListener>(observer));
            } catch (Throwable error) {
                Timber.w(error);
            }
        }
    }

    public void notifyObservers(final String observerKey, final Object... args) {
        synchronized (OBSERVERS_LOCK) {
            if (observerKey == null) {
                return;
            }
            try {
                ArrayList<WeakReference<ObserverListener>> observers = observersMap.get(observerKey);
                if (observers != null) {
                    WeakReference<ObserverListener> ref;
                    // Posting instead of calling directly means no listener runs while this loop
                    // holds the lock or walks the list.
                    for (int i = 0; i < observers.size(); i++) {
                        ref = observers.get(i);
                        if (ref != null) {
                            // The posted lambda captures this strong local, so the listener is
                            // still called even if it is removed or becomes unreachable before the
                            // message runs.
                            ObserverListener observer = ref.get();
                            if (observer != null) {
                                // Listeners are always called on the main thread
                                mainThreadHandler.post(() -> observer.handleNotification(observerKey, args));
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                Timber.w(error);
            }
        }
    }
}
