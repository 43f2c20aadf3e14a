/*
 * Tests how profile changes made through ToysManager reach the toy, and how the app's stored
 * profile is reconciled with the server's. Each test launches the dashboard with an online toy
 * from StandIns and waits for the connection. It then compares ToysManager's cached profile with
 * the toy's profile JSON, with the Profile kept in UserDefaults, and with the server customer's
 * profiles. idle advances time so that the spacing of sends and the later sync can be observed.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.idle;
import static com.gamebud.talkingtom.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletix.UserDefaults;
import com.draletix.android.Application;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.AppManager;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.pair.SetupCompleteFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.AgeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Server;
import standin.Toy;

/** Jobs 19 and 20: the profile kept in the store and synced to the toy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {

    @Rule
    public StandIns standIns = new StandIns();

    private static String age() {
        // Reads age from the profile ToysManager caches for its current toy, not from the toy
        // itself.
        return ToysManager.INSTANCE.getToy().getProfile().getValueFromJson("age");
    }

    @Test
    public void profileChangesReachTheToyAtMostOncePerFiveSeconds() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0020");
        DashboardSupport.launchDashboard(standIns, toy, true);
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 10000));
        // The 5 s idle keeps the first change below from being held behind an earlier send, so it
        // arrives within 2 s.
        idle(5000);

        ToysManager.INSTANCE.updateProfileJson("INTRO_STEP", "1");
        assertTrue(waitFor(() -> "1".equals(toy.getProfileJson().get("INTRO_STEP")), 2000));
        // Two more changes come within 5 s of the first. At 2.5 s the toy still has INTRO_STEP 1
        // and no brightness, and within 4 s more the brightness arrives with INTRO_STEP already 2.
        ToysManager.INSTANCE.updateProfileJson("INTRO_STEP", "2");
        ToysManager.INSTANCE.updateProfileJson("brightness", "70");
        idle(2500);
        assertEquals("1", toy.getProfileJson().get("INTRO_STEP"));
        assertNull(toy.getProfileJson().get("brightness"));
        assertTrue(waitFor(() -> "70".equals(toy.getProfileJson().get("brightness")), 4000));
        assertEquals("2", toy.getProfileJson().get("INTRO_STEP"));
        // The toy receives the same timestamp that the app's cached profile carries.
        assertEquals(ToysManager.INSTANCE.getToy().getProfile().getValueFromJson("timestamp"),
                toy.getProfileJson().get("timestamp"));
    }

    /**
     * A cached toy with no stored profile has none: a change still pending goes out all the same,
     * and the age screen's Next goes on to the end of the setup.
     */
    @Test
    public void withoutAProfileTheSyncAndTheAgeStepGoOn() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0021");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 10000));
        ToysManager.INSTANCE.updateProfileJson("brightness", "60");
        ToysManager.INSTANCE.updateProfileJson("volume", "30");
        // Two changes are queued and then the cached profile is cleared, yet the volume change
        // still reaches the toy within 7 s.
        ToysManager.INSTANCE.getToy().setProfile(null);
        assertTrue(waitFor(() -> "30".equals(toy.getProfileJson().get("volume")), 7000));

        // AgeFragment is added over the dashboard at index 1, and with no profile its Next must
        // still lead to SetupCompleteFragment.
        activity.addFragment(AgeFragment.newInstance(true), 1);
        idle(500);
        assertEquals(SetupCompleteFragment.class, TermsTest.click(activity, R.id.nextButton).getClass());
    }

    /**
     * Login stores the ids and token and takes the server's profile unless the stored one has a
     * newer timestamp (a change the toy never got); get-profiles takes a newer server profile.
     */
    @Test
    public void aNewerLocalProfileWinsOverTheServers() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0019");
        DashboardSupport.launchDashboard(standIns, toy, true);
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 10000));
        idle(5000);
        ToysManager.INSTANCE.updateProfileJson("age", "7");
        assertTrue(waitFor(() -> "7".equals(toy.getProfileJson().get("age")), 2000));
        // Age 7 has reached the toy; the socket is then cut before age 9 is set, so 9 exists only
        // in the app, with a newer timestamp.
        AppManager.INSTANCE.disconnectSocketIO();
        ToysManager.INSTANCE.updateProfileJson("age", "9");
        idle(6000);
        // With the token and user id removed, the checks after login can pass only if login stores
        // both again from the server customer.
        UserDefaults.remove(Application.API_TOKEN);
        UserDefaults.remove(Application.USER_ID);

        AppTestSupport.openStore();
        AppManager.INSTANCE.loginAndConnectSocketIO(toy.getId());
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 10000));
        // Login keeps the local age 9 instead of the server's profile, because the local timestamp
        // is newer.
        assertEquals("9", age());
        Server.Customer customer = standIns.server.getCustomer(toy.getId());
        assertEquals(customer.token, UserDefaults.getString(Application.API_TOKEN));
        assertEquals(String.valueOf(customer.id), UserDefaults.getString(Application.USER_ID));
        idle(500);
        // The store is opened again before reading, and the saved Profile also holds 9.
        AppTestSupport.openStore();
        assertEquals("9", UserDefaults.<Profile>getObjectValueForType("Profile", Profile.class).getValueFromJson("age"));

        // One more than the local timestamp makes the server profile newer, so fetchProfiles must
        // replace the local age with 11.
        long newer = Long.parseLong(ToysManager.INSTANCE.getToy().getProfile().getValueFromJson("timestamp")) + 1;
        customer.profiles.get(0).json = "{\"age\":\"11\",\"timestamp\":\"" + newer + "\"}";
        AppManager.INSTANCE.fetchProfiles();
        assertTrue(waitFor(() -> "11".equals(age()), 5000));
    }
}
