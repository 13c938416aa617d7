/*
 * Drives a forced sign-out by posting IncorrectCredentialsEvent straight to the bus. Before each
 * test a session is stored and the application restarted, and after each test the session is
 * cleared. A resumed HomeActivity_ must clear the session, finish and start LoginActivity_ once,
 * even for two posts. A stopped one must leave the session, its state and navigation as they were.
 */
package com.valnotra.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.IncorrectCredentialsEvent;
import com.valnotra.android.reader.network.SignedInServiceTest;

import app.keystore.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The activity side of an HTTP 401: the error handler posts IncorrectCredentialsEvent, and the
 * visible screen (a BaseActivity) signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedSignOutTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInServiceTest.storeSession(app);
        app.onCreate();
    }

    @After
    public void signOut() {
        SessionManager.clearSession(app);
    }

    @Test
    public void theVisibleScreenSignsOutOnceAndOpensSignIn() {
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        HomeActivity_ home = controller.get();
        // Drops the starts recorded during setup, so that only a launch caused by the event is
        // seen.
        shadowOf(home).clearNextStartedActivities();

        BusProvider.getInstance().post(new IncorrectCredentialsEvent());
        // A second 401 while the screen is closing opens no second sign-in screen.
        BusProvider.getInstance().post(new IncorrectCredentialsEvent());

        // The session is gone as soon as the post returns, because the bus delivers to the
        // subscriber on this thread.
        assertFalse(SessionManager.isLoggedIn(app));
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        // A second pending start here would mean that the repeated event opened a second sign-in
        // screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aStoppedScreenIgnoresTheEvent() {
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        // pause and then stop put the activity in the stopped state before the post, so its
        // subscriber must not act.
        controller.pause().stop();
        HomeActivity_ home = controller.get();
        shadowOf(home).clearNextStartedActivities();

        BusProvider.getInstance().post(new IncorrectCredentialsEvent());

        // The session is still present, which shows that no screen handled the event.
        assertTrue(SessionManager.isLoggedIn(app));
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
