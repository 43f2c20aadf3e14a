/*
 * Drives the settings screens of a paired, online toy under Robolectric and checks what reaches
 * the toy object, ToysManager, UserDefaults and the intents the activity starts. Each test begins
 * with openSettings, which launches the dashboard, waits for ToysManager to report the toy
 * connected and taps the settings button. tapRow then opens one settings row. The text, desc and
 * networkRow helpers read from the top fragment's view, so they only work after idle has let the
 * last fragment transaction run. The tests cover changing Wi-Fi, the other-network form with a toy
 * that stays silent, the about-toy info and update states, and the about-app pages, mail and
 * disconnect.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.idle;
import static com.gamebud.talkingtom.AppTestSupport.top;
import static com.gamebud.talkingtom.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletix.UserDefaults;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.ui.vg1.fragment.pair.PairingToyFragment;
import com.draletix.mobile.ui.vg1.fragment.pair.UpdateToyFragment;
import com.draletix.mobile.ui.vg1.fragment.wifi.WifiNetworksFragment;
import com.draletix.util.Utils;
import com.draletix.wifi.WifiNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Toy;

/** Jobs 15–17: the settings screens of a paired toy, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The rule starts the server for each test and, in its after step, disconnects the app's
     * socket and stops the server, so the toys a test adds exist only for that test.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /** A returning user with the toy online, on the dashboard, opens settings. */
    static MainActivity openSettings(StandIns standIns, Toy toy) throws Exception {
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        // waitFor's result is asserted, so a toy that is not connected within 10 s fails here
        // rather than somewhere inside a settings screen.
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 10000));
        activity.findViewById(R.id.settingsButton).performClick();
        // Gives the click's fragment transaction 500 ms to run, so that top(activity) returns the
        // settings screen when the caller reads it.
        idle(500);
        return activity;
    }

    /**
     * Each settings row is a container with its own settingButton, so the row is found by its id
     * first and the click goes to the button inside it.
     */
    static void tapRow(MainActivity activity, int rowId) {
        activity.findViewById(rowId).findViewById(R.id.settingButton).performClick();
        idle(500);
    }

    /**
     * findViewById returns null for a missing id, and then the cast and getText throw, which fails
     * the calling test instead of returning a value.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each item on the about screen holds its own settingDescLabel, so the item is looked up first
     * and then its description label is read.
     */
    private static String desc(View screen, int itemId) {
        return text(screen.findViewById(itemId), R.id.settingDescLabel);
    }

    /** The Wi-Fi list row showing the given name, or null. */
    private static View networkRow(MainActivity activity, String name) {
        // Only rows that the RecyclerView has laid out are its children, so a network that is not
        // laid out yields null, the same result as a missing one.
        ViewGroup list = top(activity).getView().findViewById(R.id.networksRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a rootView are skipped, so only network rows are compared by name,
            // and the first row that matches is returned.
            if (row.findViewById(R.id.rootView) != null && name.equals(text(row, R.id.nameLabel))) return row;
        }
        return null;
    }

    @Test
    public void wifiSettingsListTheToysNetworksAndChangeIt() throws Exception {
        // onlineToy has already joined the toy to HomeWifi; Office is added with "pw", the value
        // typed into the password screen below.
        Toy toy = standIns.onlineToy("gamebud_tt_0015").addNetwork("Office", -60, "pw");
        MainActivity activity = openSettings(standIns, toy);
        tapRow(activity, R.id.wifiSetting);
        // The network list fills in asynchronously, so the test polls for up to 5 s before it
        // reads any check mark.
        assertTrue(waitFor(() -> networkRow(activity, "Office") != null, 5000));
        assertEquals(View.VISIBLE, networkRow(activity, "HomeWifi").findViewById(R.id.checkMark).getVisibility());

        // Tapping the Office row's rootView opens the password screen as the new top fragment.
        networkRow(activity, "Office").findViewById(R.id.rootView).performClick();
        idle(500);
        View password = top(activity).getView();
        ((TextView) password.findViewById(R.id.passwordInput)).setText("pw");
        password.findViewById(R.id.nextButton).performClick();
        // A change counts as made only when ToysManager's current toy and the toy object both
        // report Office, and the app must then return to the network list.
        assertTrue(waitFor(() -> "Office".equals(ToysManager.INSTANCE.getToy().getWifi()), 10000));
        assertEquals("Office", toy.getWifi());
        assertEquals(WifiNetworksFragment.class, top(activity).getClass());
        // The check mark moves to the Office row once the list refreshes, which is allowed up to 3
        // s.
        assertTrue(waitFor(() -> networkRow(activity, "Office").findViewById(R.id.checkMark).getVisibility() == View.VISIBLE, 3000));
    }

    /** Other network: kept as OTHER_NETWORK; a toy that never answers sends the user to pairing after 40 s. */
    @Test
    public void otherNetworkIsKeptAndASilentToyLeadsBackToPairing() throws Exception {
        // No extra network is added, so the list holds HomeWifi and the row labelled with the
        // localized "other" string.
        MainActivity activity = openSettings(standIns, standIns.onlineToy("gamebud_tt_0115"));
        tapRow(activity, R.id.wifiSetting);
        String other = activity.getString(R.string.other);
        assertTrue(waitFor(() -> networkRow(activity, other) != null, 5000));
        networkRow(activity, other).findViewById(R.id.rootView).performClick();
        idle(500);
        View form = top(activity).getView();
        ((TextView) form.findViewById(R.id.networkNameInput)).setText("Cafe");
        ((TextView) form.findViewById(R.id.passwordInput)).setText("latte");
        form.findViewById(R.id.nextButton).performClick();
        // This idle lets the form's submit run before the stored network is read back.
        idle(1000);
        // The typed name and password are stored under the OTHER_NETWORK key as a WifiNetwork, and
        // its SSID and password fields must match the form.
        WifiNetwork saved = UserDefaults.getObjectValueForType("OTHER_NETWORK", WifiNetwork.class);
        assertEquals("Cafe", saved.SSID);
        assertEquals("latte", saved.password);

        // idleFor advances the main looper's clock by 40 s and runs every task due in that span,
        // so the app's wait runs out without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // After the wait, the pairing screen is on top and the latest dialog's
        // android.R.id.message view shows the reconnect text.
        assertEquals(PairingToyFragment.class, top(activity).getClass());
        assertEquals(activity.getString(R.string.wifi_connection_reconnect_msg),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void aboutToyShowsItsInfoBatteryAndUpdates() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0016");
        // The values 57 and false must come out on the battery row as "57%, not charging".
        toy.setBattery(57, false);
        // This is the status that the check further down must show as firmware_update_available.
        toy.setUpdateStatus(1, 0);
        MainActivity activity = openSettings(standIns, toy);
        tapRow(activity, R.id.aboutGameBudSetting);
        View about = top(activity).getView();
        // The toy's id, MAC, version and Wi-Fi name can be asserted at once, while the battery
        // text arrives later and is polled for.
        assertEquals("gamebud_tt_0016", desc(about, R.id.toyIdItem));
        assertEquals(toy.getMac(), desc(about, R.id.macAddressItem));
        assertEquals("1.0.0", desc(about, R.id.versionItem));
        assertEquals("HomeWifi", desc(about, R.id.wifiItem));
        assertTrue(waitFor(() -> desc(about, R.id.batteryItem).equals("57%, not charging"), 5000));

        // The update check answers asynchronously, so the status label is polled for the firmware
        // text.
        about.findViewById(R.id.checkUpdateButton).performClick();
        String available = activity.getString(R.string.firmware_update_available);
        assertTrue(waitFor(() -> text(about, R.id.updateStatusLabel).equals(available), 5000));
        View start = about.findViewById(R.id.startUpdateButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        // Starting the update must set the toy updating and then bring UpdateToyFragment to the
        // top, and each of these is given 5 s.
        start.performClick();
        assertTrue(waitFor(toy::isUpdating, 5000));
        assertTrue(waitFor(() -> top(activity) instanceof UpdateToyFragment, 5000));
    }

    /** The update row follows the toy's answer: none, content available, failed; battery charging. */
    @Test
    public void aboutToyShowsEachUpdateStateTheToyReports() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0116");
        // When the toy is charging, the battery row shows only the charging string, not the 30
        // percent.
        toy.setBattery(30, true);
        MainActivity activity = openSettings(standIns, toy);
        tapRow(activity, R.id.aboutGameBudSetting);
        View about = top(activity).getView();
        assertTrue(waitFor(() -> desc(about, R.id.batteryItem).equals(activity.getString(R.string.charging)), 5000));
        View check = about.findViewById(R.id.checkUpdateButton);
        View start = about.findViewById(R.id.startUpdateButton);
        View label = about.findViewById(R.id.updateStatusLabel);
        // No update status is set on this toy, so the first check must report
        // no_updates_available.
        String none = activity.getString(R.string.no_updates_available);

        check.performClick();
        assertTrue(waitFor(() -> label.getVisibility() == View.VISIBLE && text(about, R.id.updateStatusLabel).equals(none), 5000));
        // With no update, the label is visible and the start button is GONE.
        assertEquals(View.GONE, start.getVisibility());
        // After status (3, 0), the label turns INVISIBLE and the check button is enabled again,
        // which allows another check.
        toy.setUpdateStatus(3, 0);
        check.performClick();
        assertTrue(waitFor(() -> label.getVisibility() == View.INVISIBLE && check.isEnabled(), 5000));
        // After status (0, 1), the label shows the content-update text, the start button appears
        // and the check button stays disabled.
        toy.setUpdateStatus(0, 1);
        check.performClick();
        String content = activity.getString(R.string.content_update_available);
        assertTrue(waitFor(() -> text(about, R.id.updateStatusLabel).equals(content), 5000));
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(check.isEnabled());
    }

    @Test
    public void aboutAppPagesMailAndDisconnect() throws Exception {
        MainActivity activity = openSettings(standIns, standIns.onlineToy("gamebud_tt_0017"));
        tapRow(activity, R.id.aboutSetting);
        // The version label is the localized word, then Utils.bundleVersion(), then " (1)".
        assertEquals(activity.getString(R.string.version) + " " + Utils.bundleVersion() + " (1)",
                text(top(activity).getView(), R.id.versionLabel));
        // Going back returns to the settings list, because every tapRow below looks for its row
        // there.
        top(activity).getView().findViewById(R.id.backButton).performClick();
        idle(500);

        tapRow(activity, R.id.troubleSetting);
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read
        // before the next row is tapped.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.toymaker.example/support", page.getDataString());
        tapRow(activity, R.id.termsSetting);
        assertEquals("https://www.toymaker.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        tapRow(activity, R.id.contactSetting);
        // The contact row builds an ACTION_SENDTO intent with a bare "mailto:" URI, a one-address
        // EXTRA_EMAIL array and the localized subject.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"contact@toymaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.contact_support_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The tryAnother row opens pairing and drops the toy's connection.
        tapRow(activity, R.id.tryAnother);
        assertEquals(PairingToyFragment.class, top(activity).getClass());
        assertTrue(waitFor(() -> !ToysManager.INSTANCE.isToyConnected(), 5000));
        // A further 3 s of idling checks that the app does not reconnect by itself once the toy
        // has been dropped.
        idle(3000);
        assertFalse(ToysManager.INSTANCE.isToyConnected());
    }
}
