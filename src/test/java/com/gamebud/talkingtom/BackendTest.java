/*
 * Exercises the backend calls of UserHandler and SmartToyApiHandler against the local server from
 * the StandIns rule. call() turns each asynchronous listener callback into a return value. The
 * first test checks that login, profiles, profile updates, events and socket messages change the
 * state recorded by the server and the toy. The second test checks the error code each failure
 * delivers, including 650 once the server is stopped. Each test launches the app before its first
 * call.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletix.backend.UserHandler;
import com.draletix.backend.api.SmartToyApiHandler;
import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;
import com.draletix.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.Server;
import standin.Toy;

/** Job 22: the backend calls against the server stand-in, and their error codes. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Rule
    public StandIns standIns = new StandIns();

    /** Runs a call and returns what its listener got: the result, or the error code as an Integer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<SmartToyApiHandler.Listener> request) throws Exception {
        // Completed by whichever listener method runs first. A failure is stored as its boxed
        // Integer code, so callers tell the two outcomes apart by type.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        request.accept(new SmartToyApiHandler.Listener() {
            @Override
            public void success(Object result) {
                answer.complete(result);
            }

            @Override
            public void failure(int error) {
                answer.complete(error);
            }
        });
        // If the listener never fires, the call ends in a TimeoutException after 15 seconds
        // instead of hanging the test.
        return answer.get(15, TimeUnit.SECONDS);
    }

    private static Object login(Toy toy, String password) throws Exception {
        return call(listener -> UserHandler.INSTANCE.loginRegister(toy.getId(), password, listener));
    }

    @Test
    public void backendCallsReachTheServer() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0022");
        AppTestSupport.launch();
        assertEquals(Boolean.TRUE, call(UserHandler.INSTANCE::ping));
        // The password is the MD5 of the toy id as Utils computes it. The login must return the
        // server customer's token and the id of its first profile.
        LoginResponse login = (LoginResponse) login(toy, Utils.getMD5OfString(toy.getId()));
        Server.Customer customer = standIns.server.getCustomer(toy.getId());
        assertEquals(customer.token, login.getToken());
        String profileId = String.valueOf(customer.profiles.get(0).id);
        assertEquals(profileId, login.getProfileID());

        List<?> profiles = (List<?>) call(UserHandler.INSTANCE::getProfiles);
        assertEquals(customer.profiles.get(0).id, ((Profile) profiles.get(0)).getId());
        assertEquals("OK", call(listener -> UserHandler.INSTANCE.updateProfile(profileId, "Europe/Paris", "fr", listener)));
        assertEquals("Europe/Paris", customer.profiles.get(0).timeZone);
        assertEquals("fr", customer.profiles.get(0).lng);
        call(listener -> UserHandler.INSTANCE.postEvent(toy.getId(), "{\"event\":\"opened\"}", listener));
        assertEquals("{\"event\":\"opened\"}", standIns.server.getEvents().get(0).activityName);
        call(listener -> UserHandler.INSTANCE.postToSocketIO("{\"OP\":2,\"DT\":{\"handle\":\"laugh\"}}", toy.getId(), listener));
        // The socket message reaches the toy asynchronously, so the test idles for up to 3 s until
        // the handle has been played.
        assertTrue(waitFor(() -> toy.getPlayedHandles().contains("laugh"), 3000));
    }

    /** An answer with an error body gives the server's code; no answer at all gives 650. */
    @Test
    public void failuresGiveTheServerCodeElse650() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0122");
        AppTestSupport.launch();
        LoginResponse login = (LoginResponse) login(toy, "right");
        // The same toy with a different password gets an error body, and its code arrives through
        // failure().
        assertEquals(Server.FORBIDDEN, login(toy, "wrong"));
        assertEquals(Server.FORBIDDEN, call(listener -> SmartToyApiHandler.INSTANCE.getProfiles(
                String.valueOf(login.getId()), "stale-token", listener)));
        assertEquals(Server.NOT_FOUND, call(listener -> UserHandler.INSTANCE.updateProfile("1", "UTC", "en", listener)));
        assertEquals(Server.BAD_REQUEST, call(listener -> UserHandler.INSTANCE.postToSocketIO("not json", toy.getId(), listener)));
        // The server is stopped last because the calls after this point need a server that cannot
        // be reached at all.
        standIns.server.stop();
        assertEquals(650, call(UserHandler.INSTANCE::ping));
        assertEquals(650, call(listener -> UserHandler.INSTANCE.postEvent(toy.getId(), "{}", listener)));
    }
}
