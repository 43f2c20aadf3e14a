/*
 * Tests how the app reacts to network changes, a silent toy and a lost server, by watching
 * ObservationCenter notifications and ToysManager's connection state. networkChanged() sends a
 * connectivity broadcast and returns the status carried by the first notification that follows.
 * The tests step that status through its values by changing the shadow ConnectivityManager's
 * active network and by stopping the server. The polling test counts outgoing GET_INFO messages
 * through a planted Timber tree, which is uprooted so it stops counting after the test.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.idle;
import static com.gamebud.talkingtom.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draletix.ObservationCenter;
import com.draletix.mobile.managers.ToysManager;
import com.draletix.mobile.utils.Const;
import com.draletix.wifi.ConnectivityChanged;
import com.draletix.wifi.ConnectivityStatus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Toy;
import timber.log.Timber;

/** Job 18: connectivity checks, the toy heartbeat and the socket's reconnection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Rule
    public StandIns standIns = new StandIns();

    private final List<Object> seen = new CopyOnWriteArrayList<>();
    /** Held here: ObservationCenter keeps its observers weakly. */
    private final ObservationCenter.ObserverListener observer = (key, args) -> seen.add(args.length > 0 ? args[0] : key);

    @After
    public void removeObservers() {
        ObservationCenter.INSTANCE.removeObserver(Const.INTERNET_NOTIFICATION, observer);
        ObservationCenter.INSTANCE.removeObserver(Const.TOY_CONNECTION_FAILED_NOTIFICATION, observer);
    }

    private ConnectivityStatus networkChanged() {
        // Cleared first so the wait below only succeeds on a notification caused by this
        // broadcast.
        seen.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> !seen.isEmpty(), 5000));
        // Only the first notification's argument is read; the cast expects INTERNET_NOTIFICATION
        // to carry a ConnectivityChanged.
        return ((ConnectivityChanged) seen.get(0)).getConnectivityStatus();
    }

    @Test
    public void networkChangesPingTheBackend() throws Exception {
        AppTestSupport.launch();
        ObservationCenter.INSTANCE.addObserver(Const.INTERNET_NOTIFICATION, observer);
        assertEquals(ConnectivityStatus.MOBILE_CONNECTED, networkChanged());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        assertEquals(ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET, networkChanged());
        // Wi-Fi stays active, so only the stopped server turns the result into no internet;
        // reachability is judged by reaching the backend.
        standIns.server.stop();
        assertEquals(ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET, networkChanged());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(ConnectivityStatus.OFFLINE, networkChanged());
    }

    /** While the socket is up and the toy silent, GET_INFO goes out every 5 s, each time a failure, until the toy is back. */
    @Test
    public void silentToyIsPolledEveryFiveSeconds() throws Exception {
        Toy toy = new Toy("gamebud_tt_0018").addNetwork("HomeWifi", -40, null);
        standIns.server.addToy(toy);
        standIns.storePairedToy(toy, Const.SETUP_COMPLETE);
        AtomicInteger getInfo = new AtomicInteger();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Log lines for outgoing OP 0 are the GET_INFO messages that the test counts.
                if (message.startsWith("SocketIO OUT OP: 0 ")) getInfo.incrementAndGet();
            }
        };
        Timber.plant(tree);
        try {
            AppTestSupport.launch();
            ObservationCenter.INSTANCE.addObserver(Const.TOY_CONNECTION_FAILED_NOTIFICATION, observer);
            int sent = getInfo.get();
            assertTrue(sent > 0);
            idle(10000);
            // Ten seconds at a 5 s interval gives two failure notifications and two more GET_INFO
            // messages than before.
            assertEquals(2, seen.size());
            assertEquals(sent + 2, getInfo.get());

            toy.joinWifi("HomeWifi", null);
            assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 3000));
            // Six more seconds pass after the toy is back; the count staying at 2 shows that the
            // polling stopped.
            idle(6000);
            assertEquals(2, seen.size());
        } finally {
            Timber.uproot(tree);
        }
    }

    @Test
    public void socketReconnectsAfterTheServerWasGone() throws Exception {
        standIns.storePairedToy(standIns.onlineToy("gamebud_tt_0118"), Const.SETUP_COMPLETE);
        AppTestSupport.launch();
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 10000));
        standIns.server.stop();
        assertTrue(waitFor(() -> !ToysManager.INSTANCE.isToyConnected(), 10000));
        standIns.server.start();
        // Reconnection is given up to 40 s, four times the limit allowed for noticing the drop.
        assertTrue(waitFor(ToysManager.INSTANCE::isToyConnected, 40000));
    }
}
