/*
 * Drives MainActivity under Robolectric through the onboarding that follows pairing: choosing a
 * Wi-Fi network for the toy, the update a toy runs on its first setup, and the time-zone and age
 * screens up to the dashboard. pairedToy registers a Toy on the StandIns server and hands it to
 * the ToyRadio rule. It then reuses PairingTest.pair and steps on to the network list, where pick
 * and giveWifi act. Each step waits through AppTestSupport.waitFor for the expected fragment to be
 * on top, so a test fails at the first screen that does not appear.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.PairingTest.okDialog;
import static com.gamebud.talkingtom.PairingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletix.UserDefaults;
import com.draletix.mobile.ui.vg1.fragment.dashboard.DashboardFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.PairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.SetupCompleteFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.UpdateToyFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.AgeFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TimeZoneFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.ConnectWifiFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.OtherNetworkFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.WifiNetworksFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.WifiPasswordFragment;
import com.draletix.wifi.WifiNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Toy;

/** Jobs 4–6: Wi-Fi over Bluetooth during onboarding, the first-setup update, the profile steps. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets fresh rule objects, which
     * pairedToy reaches through these fields.
     */
    @Rule
    public StandIns standIns = new StandIns();
    @Rule
    public ToyRadio radio = new ToyRadio();

    private MainActivity pairedToy(Toy toy) {
        // The toy gets two networks: HomeWifi with a strong signal of -40 and the password secret,
        // and Neighbour with a weak -80 and a null password.
        standIns.server.addToy(toy.addNetwork("HomeWifi", -40, "secret").addNetwork("Neighbour", -80, null));
        // The radio advertises the toy under its id in upper case, so gamebud_tt_0004 becomes
        // GAMEBUD_TT_0004, the same form PairingTest.newUserPairsTheToy uses.
        radio.toy(toy, toy.getId().toUpperCase());
        MainActivity activity = PairingTest.pair(radio);
        // Two Next taps leave the paired screen, first for ConnectWifiFragment and then for the
        // network list, which is where every caller starts.
        tap(activity, R.id.nextButton, ConnectWifiFragment.class);
        tap(activity, R.id.nextButton, WifiNetworksFragment.class);
        return activity;
    }

    private static View view(MainActivity activity, int id) {
        // Looks the id up in the view of whatever fragment is on top at the moment of the call, so
        // the same id gives a different view after each navigation.
        return AppTestSupport.top(activity).requireView().findViewById(id);
    }

    /** Taps the network list's row of that name (scrolled to the end when not in sight). */
    private static void pick(MainActivity activity, String name, Class<?> next) {
        RecyclerView list = (RecyclerView) view(activity, R.id.networksRecyclerView);
        // The one-element array lets the polling lambda hand the found row out, because a lambda
        // may only capture effectively final locals.
        View[] row = new View[1];
        assertTrue("no row " + name, AppTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.nameLabel);
                // The id check comes first, so the label of a child whose root is not rootView is
                // never read; a row matches only on the exact name text.
                if (list.getChildAt(i).getId() == R.id.rootView && name.equals(label.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            // When no attached child matches, the list scrolls to its last adapter position so
            // that a row lower down is laid out before a later poll.
            if (row[0] == null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row[0] != null;
        }, 5000));
        // This line is reached only after the wait succeeded, so row[0] is set here.
        row[0].performClick();
        assertTrue(AppTestSupport.waitFor(() -> next.isInstance(AppTestSupport.top(activity)), 5000));
    }

    /** Network list → HomeWifi → password → the toy comes online and Next shows. */
    private static void giveWifi(MainActivity activity) {
        pick(activity, "HomeWifi", WifiPasswordFragment.class);
        ((EditText) view(activity, R.id.passwordInput)).setText("secret");
        tap(activity, R.id.nextButton, WifiNetworksFragment.class);
        // Back on the network list, Next becomes visible once the toy is online, and up to 15 s
        // are allowed for that.
        assertTrue(AppTestSupport.waitFor(() -> view(activity, R.id.nextButton).getVisibility() == View.VISIBLE, 15000));
    }

    @Test
    public void wifiOverBluetoothWithOtherNetworkAndTimeout() {
        Toy toy = new Toy("gamebud_tt_0004");
        MainActivity activity = pairedToy(toy);
        // The Other entry is found by its localized label, because pick matches the row's text.
        String other = activity.getString(R.string.other);

        pick(activity, other, OtherNetworkFragment.class);
        // Next with the name field still empty stays on OtherNetworkFragment and asks for a name,
        // and okDialog checks and dismisses that dialog.
        tap(activity, R.id.nextButton, OtherNetworkFragment.class);
        okDialog(activity.getString(R.string.enter_other_network_name));
        ((EditText) view(activity, R.id.networkNameInput)).setText("Cafe");
        tap(activity, R.id.nextButton, WifiNetworksFragment.class);
        // Once a name is given, it is kept in UserDefaults as a WifiNetwork under OTHER_NETWORK.
        assertEquals("Cafe", UserDefaults.<WifiNetwork>getObjectValueForType("OTHER_NETWORK", WifiNetwork.class).SSID);
        // None of the toy's networks is called Cafe, so 41 s of main-looper time end the attempt
        // with the failure dialog checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        okDialog(activity.getString(R.string.wifi_connection_failed_msg));
        pick(activity, other, OtherNetworkFragment.class);
        // Opening Other again shows Cafe in the field, which is filled from the stored network.
        assertEquals("Cafe", ((EditText) view(activity, R.id.networkNameInput)).getText().toString());
        PairingTest.back(activity, WifiNetworksFragment.class);

        giveWifi(activity);
        // The toy records HomeWifi, and because this toy is not a first-setup toy, Next goes
        // straight to the time zone with no update screen.
        assertEquals("HomeWifi", toy.getWifi());
        tap(activity, R.id.nextButton, TimeZoneFragment.class);
    }

    @Test
    public void firstSetupUpdatesThenProfileStepsReachTheDashboard() {
        Toy toy = new Toy("gamebud_tt_0005");
        // A first-setup toy makes Next after Wi-Fi open UpdateToyFragment, and the test ends that
        // update itself with finishUpdate.
        toy.setFirstSetup(true);
        toy.setUpdateDelay(-1);
        MainActivity activity = pairedToy(toy);
        giveWifi(activity);
        tap(activity, R.id.nextButton, UpdateToyFragment.class);
        toy.finishUpdate();
        // Next is shown on the update screen once the update has finished.
        assertTrue(AppTestSupport.waitFor(() -> view(activity, R.id.nextButton).getVisibility() == View.VISIBLE, 5000));

        tap(activity, R.id.nextButton, TimeZoneFragment.class);
        tap(activity, R.id.nextButton, AgeFragment.class);
        // After the older-age choice, the toy is expected to hold age 1.
        view(activity, R.id.olderAgeButton).performClick();
        tap(activity, R.id.nextButton, SetupCompleteFragment.class);
        tap(activity, R.id.nextButton, DashboardFragment.class);
        // The age reaches the toy asynchronously, hence the wait; the time zone is checked on the
        // first profile the server keeps for this customer.
        assertTrue(AppTestSupport.waitFor(() -> toy.getAge() == 1, 5000));
        assertNotNull(standIns.server.getCustomer("gamebud_tt_0005").profiles.get(0).timeZone);
    }

    @Test
    public void failedFirstSetupUpdateShowsTheError() {
        Toy toy = new Toy("gamebud_tt_0006");
        toy.setFirstSetup(true);
        toy.setUpdateDelay(-1);
        // The update fails here, yet the flow still moves on to TimeZoneFragment, and the failure
        // is reported there in a dialog.
        toy.setUpdateFails(true);
        MainActivity activity = pairedToy(toy);
        giveWifi(activity);
        tap(activity, R.id.nextButton, UpdateToyFragment.class);
        toy.finishUpdate();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.top(activity) instanceof TimeZoneFragment, 5000));
        okDialog(activity.getString(R.string.toy_update_failed_msg));
    }

    @Test
    public void toySilentThroughTheUpdateLeadsBackToPairing() throws InterruptedException {
        Toy toy = new Toy("gamebud_tt_0008");
        toy.setFirstSetup(true);
        toy.setUpdateDelay(-1);
        MainActivity activity = pairedToy(toy);
        giveWifi(activity);
        tap(activity, R.id.nextButton, UpdateToyFragment.class);
        // The toy leaves Wi-Fi only after the update screen is up, so the app's requests from that
        // screen go unanswered.
        toy.dropWifi();
        // A GET_INFO every 5 s goes unanswered: more than 5 min of them (61) lead back to pairing.
        for (int i = 0; i < 150 && !(AppTestSupport.top(activity) instanceof PairingToyFragment); i++) {
            // idleFor advances only the main looper's clock, and each round also sleeps 100 ms of
            // real time. The loop allows up to 150 rounds of 5 s, 750 s in all, well past the 61
            // polls of about 305 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(100);
        }
        assertTrue(AppTestSupport.top(activity) instanceof PairingToyFragment);
    }
}
