/*
 * Opens the home screen while signed in, swaps the stored access token for one the server rejects,
 * then posts a book-list request. The test waits both for the response and for the home activity
 * to finish. The subscriber keeps only the responses to this test's request. The assertions check
 * that the response failed, the session ended, and the login activity was the next one started.
 */
package com.valnotra.android.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.activities.LoginActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;

import app.keystore.SessionManager;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The forced sign-out: a token that the server no longer knows gets HTTP 401, which ValnoTraBaseRestErrorHandler
 * turns into IncorrectCredentialsEvent, and the visible screen signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class RejectedTokenTest extends SignedInServiceTest {

    @Test
    public void aRequestAnswered401SignsTheUserOutOfTheVisibleScreen() throws Exception {
        final List<GetBooksListRequestEvent.Response> lists = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onBooks(GetBooksListRequestEvent.Response response) {
                if (response.sender == RejectedTokenTest.this) {
                    lists.add(response);
                }
            }
        });
        // setup() brings the home screen to resume, so it is the visible screen that reacts to the
        // sign-out.
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        try {
            HomeActivity_ home = controller.get();
            // Clears the activities started while the home screen came up, so the next started
            // activity is the one caused by the 401.
            shadowOf(home).clearNextStartedActivities();
            // Written before the request is posted, so the request carries the rejected token.
            new ValnotraPrefs_(app).edit().valnotraAccessToken().put("revoked-token").apply();

            BusProvider.getInstance().post(new GetBooksListRequestEvent.Request(this, "", null, null, null, 1, 20, null, 1L));
            // Waits for both conditions, since the response and the finish of the screen need not
            // arrive at the same time.
            await(() -> !lists.isEmpty() && home.isFinishing());

            assertFalse(lists.get(0).success);
            assertFalse(SessionManager.isLoggedIn(app));
            Intent next = shadowOf(home).getNextStartedActivity();
            // The login screen is identified by the class name of the intent's component.
            assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
            assertTrue(home.isFinishing());
        } finally {
            // The finished screen goes away, so its bus subscribers leave with it.
            controller.pause().stop().destroy();
        }
    }
}
