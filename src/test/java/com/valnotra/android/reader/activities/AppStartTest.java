/*
 * Checks start-up under Robolectric with and without a stored session. Before each test the
 * Preferences singleton is bound to that test's fresh application, and after it the session is
 * cleared, so a stored user does not carry into the next test. With no session, the service is
 * started and the sign-in fragment stays on screen. With a stored user, a repeated onCreate opens
 * that user's database, and LoginActivity_ forwards to HomeActivity_ and finishes.
 */
package com.valnotra.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.fragments.login.ValnotraSignInFragment_;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.service.Preferences_;
import com.valnotra.android.reader.service.ValnoTraService_;

import app.keystore.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its manifest: the Application, then the launcher's LoginActivity_. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Preferences is a process-wide singleton, and each test has a new application: bind it to
     * this one.
     */
    @Before
    public void bindPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        ((Preferences_) Preferences.getInstance(app)).rebind(app);
    }

    /** The next test starts with no stored user. */
    @After
    public void signOut() {
        SessionManager.clearSession(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withNoSessionTheSignInScreenShows() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks that the
        // generated subclass is the one the app runs.
        assertTrue(app instanceof ValnoTraApplication_);
        // The service that hosts the network, download, upload and sync handlers is started.
        Intent service = shadowOf(app).getNextStartedService();
        // getNextStartedService takes the earliest start recorded since the application was
        // created, so the service must be the first one start-up starts.
        assertNotNull(service);
        assertEquals(ValnoTraService_.class.getName(), service.getComponent().getClassName());

        // setup() runs create, start, post-create and resume, so the fragment transaction and any
        // forwarding from LoginActivity_ have already happened.
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        assertTrue(shown instanceof ValnotraSignInFragment_);
        assertFalse(activity.isFinishing());
        // A null next activity shows that the login screen forwarded nowhere without a session.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withAStoredUserTheSessionIsRestoredAndLoginGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a user id and token through the generated prefs editor, in the form start-up
        // reads them back.
        new ValnotraPrefs_(app).edit().currentUserId().put("1001").valnotraAccessToken().put("token-1001").apply();

        // Start-up again, now with the stored user.
        app.onCreate();

        // Start-up opens the database helper for the stored user, so its name ends with that id,
        // here 1001.
        ValnoTraDBHelper dbHelper = ValnoTraDBHelper.getInstance();
        assertNotNull(dbHelper);
        assertTrue(dbHelper.getDatabaseName().endsWith("1001"));

        // create() alone is enough, because the forwarding to HomeActivity_ already happens during
        // onCreate.
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
        // Finishing means LoginActivity_ is not left open under the home screen.
        assertTrue(activity.isFinishing());
    }
}
