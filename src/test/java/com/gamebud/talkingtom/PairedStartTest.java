/*
 * Checks a cold start with a paired toy already stored in the setup-complete state. StandIns makes
 * the toy online and stores it, and the activity is launched. The dashboard must then be the top
 * fragment, ToysManager must report the toy connected, and the connected label must show the
 * localized text.
 */
package com.gamebud.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;
import com.draletix.mobile.utils.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 19: a restart with a stored, paired toy reconnects and opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class PairedStartTest {

    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void storedToyReconnectsToTheDashboard() throws Exception {
        standIns.storePairedToy(standIns.onlineToy("gamebud_tt_0001"), Const.SETUP_COMPLETE);
        MainActivity activity = AppTestSupport.launch().get();
        assertEquals(DashboardFragment.class, AppTestSupport.top(activity).getClass());
        assertTrue(ToysManager.INSTANCE.isToyConnected());
        // The activity's findViewById searches the whole window, so the label is found whether it
        // sits in the activity layout or in an attached fragment.
        TextView label = activity.findViewById(R.id.connectedLabel);
        assertEquals(activity.getString(R.string.connected), label.getText().toString());
    }
}
