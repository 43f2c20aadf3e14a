/*
 * Drives the Bluetooth LE pairing screens from a fresh start, and holds the helpers tap, back,
 * okDialog and pair that OnboardingTest imports. tap and back act on the top fragment and wait for
 * the next screen, naming the expected class when they time out, while okDialog checks and
 * confirms the latest AlertDialog. pair marks the terms accepted and Bluetooth ready, launches,
 * taps Connect and lets the radio advertise. The tests then check what pairing leaves behind:
 * SOCKET_ID in UserDefaults, a customer on the server, and the toy's cached Wi-Fi scan.
 */
package com.gamebud.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draletix.UserDefaults;
import com.draletix.blufi.BluFiScanner;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.faq.InfoFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.AboutAppFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.BatteryChargeFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.PairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.StartPairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.ToyPairedFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.ToyPairingFailedFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TurnOnToyFragment;
import com.draletix.mobile.ui.vg1.fragment.terms.AcceptTermsFragment;
import com.draletix.mobile.utils.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.Toy;

/** Job 3: pairing the toy over Bluetooth LE, from the first start; the scan timeout and retry. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Rule
    public StandIns standIns = new StandIns();
    @Rule
    public ToyRadio radio = new ToyRadio();

    /** Clicks the view of the top screen and waits for the next screen. */
    static void tap(MainActivity activity, int id, Class<? extends Fragment> next) {
        AppTestSupport.top(activity).requireView().findViewById(id).performClick();
        // The check is by isInstance, so a subclass of next also passes; up to 15 s are allowed
        // for the screen to change.
        assertTrue("no " + next.getSimpleName(), AppTestSupport.waitFor(() -> next.isInstance(AppTestSupport.top(activity)), 15000));
    }

    static void back(MainActivity activity, Class<? extends Fragment> next) {
        // The step uses the activity's own back handling, so whatever that does to the fragment
        // stack decides which screen comes next.
        activity.onBackPressed();
        assertTrue("no " + next.getSimpleName(), AppTestSupport.waitFor(() -> next.isInstance(AppTestSupport.top(activity)), 5000));
    }

    static void okDialog(String message) {
        // This is the most recently shown AlertDialog, so if no new dialog appeared an older one
        // is checked; the message must match exactly before the positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Terms accepted and Bluetooth ready: start-pairing → Connect → pairing → toy paired. */
    static MainActivity pair(ToyRadio radio) {
        AppTestSupport.openStore();
        // With the terms already accepted, launch skips the battery and terms screens and lands on
        // start-pairing.
        UserDefaults.putBoolean(Const.KEY_HAS_ACCEPTED_TERMS, true);
        // Bluetooth is made ready before launch, so unlike newUserPairsTheToy, no permission or
        // enable-Bluetooth step follows the Connect tap.
        ToyRadio.ready();
        MainActivity activity = AppTestSupport.launch().get();
        tap(activity, R.id.connectButton, PairingToyFragment.class);
        // The toy is advertised only once the pairing screen is up, and being found is what moves
        // the flow to ToyPairedFragment.
        radio.advertise();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.top(activity) instanceof ToyPairedFragment, 15000));
        return activity;
    }

    @Test
    public void newUserPairsTheToy() {
        Toy toy = new Toy("gamebud_tt_0003").addNetwork("HomeWifi", -40, "secret");
        standIns.server.addToy(toy);
        radio.toy(toy, "GAMEBUD_TT_0003");
        MainActivity activity = AppTestSupport.launch().get();
        // Without accepted terms the first screen is the battery-charge screen, followed by terms,
        // turn-on and start-pairing in that order.
        assertEquals(BatteryChargeFragment.class, AppTestSupport.top(activity).getClass());
        tap(activity, R.id.nextButton, AcceptTermsFragment.class);
        tap(activity, R.id.acceptButton, TurnOnToyFragment.class);
        tap(activity, R.id.nextButton, StartPairingToyFragment.class);

        AppTestSupport.top(activity).requireView().findViewById(R.id.connectButton).performClick();
        // Permissions are granted only after Connect, and a short idle lets the app ask for
        // Bluetooth to be turned on; turning it on then opens the pairing screen.
        ToyRadio.grantPermissions(activity);
        AppTestSupport.idle(300);
        okDialog(activity.getString(R.string.ble_enable));
        ToyRadio.bluetoothTurnedOn();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.top(activity) instanceof PairingToyFragment, 5000));

        radio.advertise();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.top(activity) instanceof ToyPairedFragment, 15000));
        // SOCKET_ID holds the lower-case id, even though the radio advertised the upper-case name.
        assertEquals("gamebud_tt_0003", UserDefaults.getString("SOCKET_ID"));
        assertNotNull(standIns.server.getCustomer("gamebud_tt_0003"));
        assertTrue(AppTestSupport.waitFor(() -> ToysManager.INSTANCE.getToy().getCachedWiFiNetworks() != null, 5000));
        // The cached scan keys networks by name and keeps the signal as a string, so HomeWifi's
        // -40 reads back as "-40".
        assertEquals("-40", ToysManager.INSTANCE.getToy().getCachedWiFiNetworks().get("HomeWifi").signalStrength);
    }

    @Test
    public void scanTimeoutShowsPairingFailedAndRetryPairs() {
        // This toy's id is BluFiScanner.SOCKET_ID_FOR_BLUFI and it is advertised as BLUFI_TOY, and
        // pairing still stores that id as SOCKET_ID.
        Toy toy = new Toy(BluFiScanner.SOCKET_ID_FOR_BLUFI);
        standIns.server.addToy(toy);
        radio.toy(toy, "BLUFI_TOY");
        AppTestSupport.openStore();
        UserDefaults.putBoolean(Const.KEY_HAS_ACCEPTED_TERMS, true);
        ToyRadio.ready();
        MainActivity activity = AppTestSupport.launch().get();
        // Info and About are each opened and closed first, and back must return to start-pairing
        // both times.
        tap(activity, R.id.infoButton, InfoFragment.class);
        back(activity, StartPairingToyFragment.class);
        tap(activity, R.id.aboutButton, AboutAppFragment.class);
        back(activity, StartPairingToyFragment.class);
        tap(activity, R.id.connectButton, PairingToyFragment.class);

        // Nothing has been advertised yet, so 41 s of main-looper time let the scan run out and
        // the failure screen appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.top(activity) instanceof ToyPairingFailedFragment, 3000));
        // Next on the failure screen retries and returns to the pairing screen, where advertising
        // now pairs the toy.
        tap(activity, R.id.nextButton, PairingToyFragment.class);
        radio.advertise();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.top(activity) instanceof ToyPairedFragment, 15000));
        assertEquals(BluFiScanner.SOCKET_ID_FOR_BLUFI, UserDefaults.getString("SOCKET_ID"));
    }
}
