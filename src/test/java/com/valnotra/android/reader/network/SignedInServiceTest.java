package com.valnotra.android.reader.network;

import static org.junit.Assert.fail;

import android.app.Application;

import com.valnotra.android.reader.StubServerRule;
import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.service.Preferences_;
import com.valnotra.android.reader.service.ValnoTraService_;

import app.keystore.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app as it runs for the stub server's seeded user: the session stored and restored at start,
 * and ValnoTraService_ (which the Application starts) hosting the network handlers.
 */
public abstract class SignedInServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    protected Application app;
    private ServiceController<ValnoTraService_> service;
    private final List<Object> subscribers = new ArrayList<>();

    @Before
    public void startSignedIn() {
        app = RuntimeEnvironment.getApplication();
        storeSession(app);
        app.onCreate();
        service = Robolectric.buildService(ValnoTraService_.class).create();
    }

    @After
    public void stopService() {
        for (Object subscriber : subscribers) {
            BusProvider.getInstance().unregister(subscriber);
        }
        service.destroy();
        SessionManager.clearSession(app);
    }

    /** Stores the stub server's seeded user as the signed-in session, as a sign-in leaves it. */
    public static void storeSession(Application app) {
        ((Preferences_) Preferences.getInstance(app)).rebind(app);
        new ValnotraPrefs_(app).edit().currentUserId().put("1").valnotraAccessToken().put("ada-token-1").apply();
    }

    /** Registers a bus subscriber for this test only. */
    protected void subscribe(Object subscriber) {
        subscribers.add(subscriber);
        BusProvider.getInstance().register(subscriber);
    }

    /** Runs the main looper (where worker threads' posts are delivered) until the condition holds, for up to 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
