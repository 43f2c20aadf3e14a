package com.gamebud.talkingtom;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draletix.UserDefaults;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.utils.Const;

import java.util.ArrayList;
import java.util.List;

import standin.Toy;

/** Steps the dashboard tests share: a returning user's start on the dashboard, taps, views. */
final class DashboardSupport {

    private DashboardSupport() {
    }

    /** Stores the paired, online toy (intro seen unless introSeen is false) and starts the app. */
    static MainActivity launchDashboard(StandIns standIns, Toy toy, boolean introSeen) throws Exception {
        standIns.storePairedToy(toy, Const.SETUP_COMPLETE);
        if (!introSeen) {
            Profile profile = UserDefaults.getObjectValueForType("Profile", Profile.class);
            profile.setJson(null);
            profile.setValueInJson(Const.KEY_ON_BOARDING_STEP, String.valueOf(Const.SETUP_COMPLETE));
            UserDefaults.setObjectValue("Profile", profile, Profile.class);
        }
        return AppTestSupport.launch().get();
    }

    /** Taps a view of the current screen and lets the screen change run. */
    static void tap(View view) {
        view.performClick();
        AppTestSupport.idle(1000);
    }

    /** A finger event at (x, y) of the view, as the screen delivers it. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The top screen's descendants of the given class, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The stored profile's value for the key (what a restart reads). */
    static String stored(String key) {
        Profile profile = UserDefaults.getObjectValueForType("Profile", Profile.class);
        return profile == null ? null : profile.getValueFromJson(key);
    }
}
