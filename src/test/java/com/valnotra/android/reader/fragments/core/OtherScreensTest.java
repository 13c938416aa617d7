/*
 * Exercises the home screen's remaining entry points under Robolectric. Each test opens an
 * activity or section through helpers inherited from HomeSectionTest, then drives it with clicks,
 * bus posts or direct calls. Results are read from Robolectric shadows, such as the queue of
 * started activities or the last permission request. Tests that go through home share the home
 * field set by openHome, while the intro and catalog tests build their own activities. Started
 * intents pile up in the shadow's queue, so tests drain or poll that queue before claiming nothing
 * new was started.
 */
package com.valnotra.android.reader.fragments.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.AppCatalogActivity_;
import com.valnotra.android.reader.activities.AppUpdateActivity_;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import com.valnotra.android.reader.bus.events.requests.GetAppUpdateInformationRequestEvent2;

import app.keystore.IntroActivity;

import java.util.ArrayList;
import java.util.List;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The header menu button, the storage request, feedback, settings, the app update check and screen,
 * the intro slides and the app catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends HomeSectionTest {

    /**
     * Posting the FEEDBACK menu item on the bus is how a menu choice reaches home. The result is
     * checked through the visible section and the started-activity queue.
     */
    @Test
    public void feedbackOpensTheTicketStandInAndKeepsTheSection() throws Exception {
        openHome();
        // The start asks for the app's permissions.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drained
        }
        BusProvider.getInstance().post(MenuInstanceHolder.AppMenuItemsEnum.FEEDBACK);
        settle();
        // The support service's stand-in files no ticket; the bookshelf stays.
        assertTrue(current() instanceof BookshelfFragment_);
        // The queue was empty before the post, so null here proves feedback started no activity at
        // all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theHeaderMenuButtonOpensTheSideMenuAndKeepsHome() throws Exception {
        openHome();
        // The side menu wraps the activity's content. The test climbs from the title bar through
        // its parents until it reaches the SlidingMenu that owns it.
        home.findViewById(R.id.menu_button).performClick();
        ViewParent parent = home.findViewById(R.id.title_bar).getParent();
        while (!(parent instanceof SlidingMenu)) {
            parent = parent.getParent();
        }
        assertTrue(((SlidingMenu) parent).isMenuShowing());
        // The menu opens over home rather than replacing it, so the activity keeps running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void aStorageRequestDeniedForGoodIsNotAskedAgain() throws Exception {
        openHome();
        // The shadow records the permission request made when home starts, with its code and
        // permission names, so the test can answer it.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull(asked);
        // Denied with "don't ask again": the system no longer gives the app a rationale to show.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that the denial caused no new request: the last recorded request is
        // still the original object, and any new request would have replaced it.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void theSettingsPaneOpensFromTheMenu() throws Exception {
        // openSection is given the menu item and the expected fragment class. A non-null view
        // shows the settings layout was inflated.
        SettingsFragment_ settings = openSection(MenuInstanceHolder.AppMenuItemsEnum.SETTINGS, SettingsFragment_.class);
        assertNotNull(settings.getView());
    }

    @Test
    public void theUpdateCheckStopsAtTheHiddenClientAndARequiredUpdateLeavesHomeForTheUpdateScreen() throws Exception {
        // Responses are collected by an anonymous Otto subscriber. The list is final so both the
        // subscriber and the await lambda can read it.
        final List<GetAppUpdateInformationRequestEvent2.Response> answers = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void answer(GetAppUpdateInformationRequestEvent2.Response response) {
                answers.add(response);
            }
        });
        // The check_for_update extra makes home run the update check when it starts.
        Intent intent = new Intent(app, HomeActivity_.class).putExtra("check_for_update", true);
        openHome(intent);
        // The check goes through the main client and fails there: no result, so nothing is shown
        // and the check stays due.
        await(() -> !answers.isEmpty());
        // Only the first response is inspected; success false is the failed check.
        assertFalse(answers.get(0).success);
        settle();
        // After the failure the check still counts as required, and home stays open rather than
        // moving on.
        assertTrue(home.isAppUpdateCheckRequired());
        assertFalse(home.isFinishing());
        // Every intent started so far is drained, and none may target AppUpdateActivity_. Implicit
        // intents have no component, hence the null guard.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(AppUpdateActivity_.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }

        // startAppUpdateActivity is called directly with REQUIRED_UPDATE, the result the failed
        // check never produced. Home then starts the update screen and finishes itself, which the
        // await waits for.
        home.startAppUpdateActivity(Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE);
        await(() -> home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppUpdateActivity_.class.getName(), next.getComponent().getClassName());

        // The update screen is built from the very intent home started, so the result's extras
        // reach it as they would in the app.
        AppUpdateActivity_ update = Robolectric.buildActivity(AppUpdateActivity_.class, next).setup().get();
        // With REQUIRED_UPDATE, the reason text is the required-update string resource.
        assertEquals(app.getString(R.string.app_update_required_message),
                ((TextView) update.findViewById(R.id.update_reason_message)).getText().toString());
        update.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(update.isFinishing());
    }

    @Test
    public void theIntroShowsItsSixSlidesAndSkipCloses() throws Exception {
        // The intro's pager adapter count is its number of slides.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(6, intro.getPager().getAdapter().getCount());
        // The skip button's id comes from the AppIntro library's own R class, not the app's.
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theAppCatalogListsAndBackCloses() throws Exception {
        // The catalog list has rows as soon as setup completes, and its back button finishes the
        // activity.
        AppCatalogActivity_ catalog = Robolectric.buildActivity(AppCatalogActivity_.class).setup().get();
        ListView list = (ListView) catalog.findViewById(R.id.app_catalog_list_view);
        assertTrue(list.getAdapter().getCount() > 0);
        assertFalse(catalog.isFinishing());
        catalog.findViewById(R.id.app_catalog_back).performClick();
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void aCatalogRowReusedForASectionLabelNoLongerLaunchesItsApp() throws Exception {
        // One catalogued app is installed with a launcher activity.
        ComponentName numbers = new ComponentName("com.oki.numbers", "com.oki.numbers.MainActivity");
        // Robolectric's package manager has no apps by default. The test registers one activity
        // with a MAIN/LAUNCHER filter so the catalog can resolve a launch intent for it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(numbers);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(numbers, launcher);

        // The catalog is built only after the package manager is prepared, so it sees the
        // installed app.
        AppCatalogActivity_ catalog = Robolectric.buildActivity(AppCatalogActivity_.class).setup().get();
        ListView list = (ListView) catalog.findViewById(R.id.app_catalog_list_view);
        ListAdapter adapter = list.getAdapter();
        // The first section's label, then its one app, which a tap launches.
        View row = adapter.getView(1, null, list);
        // Position 1 is that app's row, and clicking it starts the resolved launch intent.
        row.performClick();
        assertEquals("com.oki.numbers", shadowOf(catalog).getNextStartedActivity().getComponent().getPackageName());

        // Scrolled on, the list hands the same row to the next section's label.
        adapter.getView(2, row, list);
        // The row was passed back as convertView for position 2, a section label, so the adapter
        // rebound it. Its click must now start nothing, which the empty queue shows.
        row.performClick();
        assertNull(shadowOf(catalog).getNextStartedActivity());
    }
}
