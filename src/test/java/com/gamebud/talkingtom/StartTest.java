/*
 * Checks which screen follows the splashes, based only on what is stored. With an empty store the
 * battery screen comes first. With KEY_HAS_ACCEPTED_TERMS stored as true and no toy stored, the
 * start-pairing screen comes first.
 */
package com.gamebud.talkingtom;

import static org.junit.Assert.assertEquals;

import com.draletix.UserDefaults;
import com.draletix.mobile.ui.vg1.fragment.pair.BatteryChargeFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.StartPairingToyFragment;
import com.draletix.mobile.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start picks the first screen after the splashes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheBatteryScreen() {
        MainActivity activity = AppTestSupport.launch().get();
        assertEquals(BatteryChargeFragment.class, AppTestSupport.top(activity).getClass());
    }

    @Test
    public void acceptedTermsWithoutToyShowStartPairing() {
        // The store is opened before the flag is written, so the flag is in place before the
        // activity launches.
        AppTestSupport.openStore();
        UserDefaults.putBoolean(Const.KEY_HAS_ACCEPTED_TERMS, true);
        MainActivity activity = AppTestSupport.launch().get();
        assertEquals(StartPairingToyFragment.class, AppTestSupport.top(activity).getClass());
    }
}
