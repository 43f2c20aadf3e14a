package com.gamebud.talkingtom;

import android.content.Context;

import com.draletix.UserDefaults;
import com.draletix.android.Application;
import com.draletix.backend.api.SmartToyApiClient;
import com.draletix.backend.api.SmartToyApiHandler;
import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.managers.AppManager;
import com.draletix.mobile.utils.Const;
import com.draletix.util.Utils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import standin.Server;
import standin.Toy;

/**
 * Runs the server stand-in for one test at the address the app's settings name, and lays down
 * the stored data of a paired toy. The app's singletons outlive a test, so the socket is closed
 * afterwards.
 */
public class StandIns extends ExternalResource {

    public Server server;

    @Override
    protected void before() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        String url = context.getString(R.string.server_url);
        int httpPort = URI.create(url).getPort() < 0 ? 80 : URI.create(url).getPort();
        server = new Server(url, context.getString(R.string.api_user), context.getString(R.string.api_password),
                httpPort, Integer.parseInt(context.getString(R.string.socket_port)));
        server.start();
    }

    @Override
    protected void after() {
        AppManager.INSTANCE.disconnectSocketIO();
        server.stop();
    }

    /** A toy on the server that is already on Wi-Fi. */
    public Toy onlineToy(String id) {
        Toy toy = new Toy(id).addNetwork("HomeWifi", -40, null);
        server.addToy(toy);
        toy.joinWifi("HomeWifi", "secret");
        return toy;
    }

    /**
     * What an earlier run left stored for a paired toy: ids, token, accepted terms and a profile
     * at the given onboarding step (the dashboard intro already seen).
     */
    public void storePairedToy(Toy toy, int onBoardingStep) throws Exception {
        AppTestSupport.openStore();
        Context context = RuntimeEnvironment.getApplication();
        SmartToyApiHandler.INSTANCE.init(context.getString(R.string.api_user), context.getString(R.string.api_password),
                context.getString(R.string.server_url), context.getString(R.string.socket_port));
        LoginResponse login = new SmartToyApiClient(context.getString(R.string.server_url))
                .loginOrRegister(toy.getId(), Utils.getMD5OfString(toy.getId()));
        UserDefaults.put(Application.SOCKET_ID, toy.getId());
        UserDefaults.put(Application.API_TOKEN, login.getToken());
        UserDefaults.put(Application.USER_ID, String.valueOf(login.getId()));
        UserDefaults.putBoolean(Const.KEY_HAS_ACCEPTED_TERMS, true);
        Profile profile = new Profile();
        profile.setId(Integer.parseInt(login.getProfileID()));
        profile.setValueInJson(Const.KEY_ON_BOARDING_STEP, String.valueOf(onBoardingStep));
        profile.setValueInJson("INTRO_STEP", "5");
        UserDefaults.setObjectValue("Profile", profile, Profile.class);
    }
}
