/*
 * Covers the LauncherActivity_ hub for a signed-in user. Before each test a session is stored and
 * start-up rerun, so the user's database is open. Each test builds a hub with openHub, taps a tile
 * and checks the intent the activity recorded as started. Tests that change the database or the
 * package manager build a second hub after the change, and only that hub's tiles are checked
 * against it. The session is cleared after each test.
 */
package com.valnotra.android.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.SignedInServiceTest;
import com.valnotra.android.reader.service.Preferences;

import app.keystore.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hub a signed-in user reaches: the main app, the featured book, partner apps, the catalog, sign out. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInServiceTest.storeSession(app);
        // The app starts again with the stored user, which opens the user's database.
        app.onCreate();
    }

    @After
    public void signOut() {
        SessionManager.clearSession(app);
    }

    /**
     * setup() takes the hub through resume, so its tiles are laid out before a test looks them up;
     * each call builds a new activity.
     */
    private LauncherActivity_ openHub() {
        return Robolectric.buildActivity(LauncherActivity_.class).setup().get();
    }

    @Test
    public void opensTheMainApp() {
        LauncherActivity_ hub = openHub();
        hub.findViewById(R.id.launcher_valnotra).performClick();

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
        // The hub stays open under the main app, unlike after sign out.
        assertFalse(hub.isFinishing());
    }

    @Test
    public void theFeaturedBookShowsOnlyWhenItIsInTheDatabaseAndOpensInTheReader() throws Exception {
        // Before the book is added, the featured tile is hidden.
        assertEquals(View.GONE, openHub().findViewById(R.id.launcher_open_book).getVisibility());

        // Adds the book through the user's database helper. The JSON is mapped onto
        // BookshelfEntity, and book_id 1055185 is the value the reader's intent must carry.
        ValnoTraDBHelper.getInstance().addBook(new ObjectMapper().readValue(
                "{\"id\":9,\"number\":77,\"book_id\":1055185,\"title\":\"Open Book\",\"format\":\"epub\"}",
                BookshelfEntity.class));
        // A new hub is built so that it sees the book just added.
        LauncherActivity_ hub = openHub();
        View openBook = hub.findViewById(R.id.launcher_open_book);
        assertEquals(View.VISIBLE, openBook.getVisibility());
        openBook.performClick();

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(PreReaderActivity_.class.getName(), next.getComponent().getClassName());
        // The book reaches PreReaderActivity_ as the extra named "book", holding the same book id.
        BookshelfEntity book = (BookshelfEntity) next.getExtras().get("book");
        assertEquals(1055185, book.getBookID());
    }

    @Test
    public void aPartnerAppShowsWhenInstalledAndStartsFromItsLaunchIntent() {
        LauncherActivity_ hub = openHub();
        // Neither partner tile shows while no matching package is registered with the shadow
        // package manager.
        assertEquals(View.GONE, hub.findViewById(R.id.launcher_learninghub).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.launcher_cheetah).getVisibility());

        ComponentName main = new ComponentName("online.learninghub", "online.learninghub.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // The package only counts as launchable once its activity has a MAIN and LAUNCHER filter,
        // which is what a launch intent resolves to.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        hub = openHub();
        // Registering one partner shows only that partner's tile.
        assertEquals(View.GONE, hub.findViewById(R.id.launcher_cheetah).getVisibility());
        View learningHub = hub.findViewById(R.id.launcher_learninghub);
        assertEquals(View.VISIBLE, learningHub.getVisibility());
        learningHub.performClick();

        Intent next = shadowOf(hub).getNextStartedActivity();
        // The started intent targets the partner's launcher component.
        assertEquals(main, next.getComponent());
    }

    @Test
    public void tappingAPartnerAppUninstalledWhileItsTileShowsStartsNothing() {
        ComponentName main = new ComponentName("org.nativescript.cheetahbook", "org.nativescript.cheetahbook.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        LauncherActivity_ hub = openHub();
        View cheetah = hub.findViewById(R.id.launcher_cheetah);
        assertEquals(View.VISIBLE, cheetah.getVisibility());
        // The package is removed after the hub has shown the tile, so the tap can no longer find a
        // launch intent.
        shadowOf(app.getPackageManager()).deletePackage("org.nativescript.cheetahbook");
        cheetah.performClick();

        // Nothing is started and the hub stays open, so a stale tile fails quietly.
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void theAppCatalogOpensAndItsBackButtonCloses() {
        LauncherActivity_ hub = openHub();
        hub.findViewById(R.id.launcher_other_resources).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AppCatalogActivity_.class.getName(), next.getComponent().getClassName());

        // The catalog is built from the exact intent the hub started, so any extras it needs
        // arrive as they would in the app.
        AppCatalogActivity_ catalog = Robolectric.buildActivity(AppCatalogActivity_.class, next).setup().get();
        ListView list = catalog.findViewById(R.id.app_catalog_list_view);
        assertNotNull(list.getAdapter());
        // The catalog list holds at least one entry.
        assertTrue(list.getAdapter().getCount() > 0);
        catalog.findViewById(R.id.app_catalog_back).performClick();
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void signingOutClearsTheSessionBeforeTellingTheAppAndReturnsToSignIn() {
        // Records, for each SignOutEvent, whether the session still existed when the event
        // arrived.
        final List<Boolean> signedInWhenTold = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onSignOut(SignOutEvent event) {
                signedInWhenTold.add(SessionManager.isLoggedIn(app));
            }
        };
        // The bus outlives the test, so the listener is unregistered in finally even if an
        // assertion fails.
        BusProvider.getInstance().register(listener);
        try {
            LauncherActivity_ hub = openHub();
            hub.findViewById(R.id.launcher_sign_out).performClick();

            assertFalse(SessionManager.isLoggedIn(app));
            // The stored access token is emptied too, not only the session checked by isLoggedIn.
            assertTrue(TextUtils.isEmpty(Preferences.getInstance(app).getValnoTraAccessToken()));
            // There is exactly one event, and the session was already gone when it came, which
            // shows the session is cleared before the post.
            assertEquals(1, signedInWhenTold.size());
            assertFalse(signedInWhenTold.get(0));
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
            assertTrue(hub.isFinishing());
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
    }
}
