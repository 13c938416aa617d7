/*
 * Drives three CheckCanBorrowBookRequestEvent objects against one subscriber that records every
 * Response in arrival order. answerFor then picks responses out by library slug so each object can
 * be offered the others' answers. The test first settles which answers each handleResponse call
 * accepts or refuses. It then resumes the one request left pending, whose callback counts the
 * resend, and checks that only the answer to the resent request is taken.
 */
package com.valnotra.android.reader.bus.events.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnotra.android.reader.bus.events.requests.library.CheckCanBorrowBookRequestEvent;
import com.valnotra.android.reader.fragments.library.BookDetailsFragment;
import com.valnotra.android.reader.fragments.library.LibrariesListFragment;
import com.valnotra.android.reader.network.SignedInServiceTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every screen receives every response of a type; BaseRequestEvent lets each take only the answer to its own
 * pending request (same sender and same sentTS), and resends a pending request with a new stamp on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestEventMatchingTest extends SignedInServiceTest {

    /**
     * Filled by the subscriber in the order responses reach the bus; answerFor reads it.
     */
    private final List<CheckCanBorrowBookRequestEvent.Response> received = new ArrayList<>();
    /**
     * Counts calls of the resend callback given to the details request; the others get null, so
     * they have nothing to call.
     */
    private int resends;

    /**
     * Returns the (skip+1)-th response for this slug in arrival order, or null if fewer have
     * arrived; skip 1 on "city-library" yields the answer to the resent request.
     */
    private CheckCanBorrowBookRequestEvent.Response answerFor(String slug, int skip) {
        for (CheckCanBorrowBookRequestEvent.Response response : received) {
            // The && short-circuits, so skip only counts down on responses whose slug matches; the
            // post-decrement compares first, so skip 0 takes the first match.
            if (response.librarySlug.equals(slug) && skip-- == 0) {
                return response;
            }
        }
        return null;
    }

    @Test
    public void aResponseIsTakenOnlyByThePendingRequestItAnswers() throws Exception {
        subscribe(new Object() {
            @Subscribe
            public void onCanBorrow(CheckCanBorrowBookRequestEvent.Response response) {
                received.add(response);
            }
        });
        CheckCanBorrowBookRequestEvent details = new CheckCanBorrowBookRequestEvent(() -> resends++);
        CheckCanBorrowBookRequestEvent otherSender = new CheckCanBorrowBookRequestEvent(null);
        CheckCanBorrowBookRequestEvent laterDetails = new CheckCanBorrowBookRequestEvent(null);

        // Same stamp, other sender; then the same sender, a later stamp.
        details.sendRequest(new CheckCanBorrowBookRequestEvent.Request(BookDetailsFragment.class, "city-library", 7001));
        otherSender.sendRequest(new CheckCanBorrowBookRequestEvent.Request(LibrariesListFragment.class, "school-library", 7002));
        // Advancing the main looper's clock by 5 ms gives laterDetails a later stamp than details,
        // although both name the same sender.
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        laterDetails.sendRequest(new CheckCanBorrowBookRequestEvent.Request(BookDetailsFragment.class, "no-library", 1));
        // All three requests must be answered before answerFor can find them.
        await(() -> received.size() == 3);
        CheckCanBorrowBookRequestEvent.Response forDetails = answerFor("city-library", 0);
        CheckCanBorrowBookRequestEvent.Response forOther = answerFor("school-library", 0);
        CheckCanBorrowBookRequestEvent.Response forLater = answerFor("no-library", 0);

        // Each refusal below differs in only one respect, either the sender or the stamp.
        assertFalse(otherSender.handleResponse(forDetails));
        assertFalse(laterDetails.handleResponse(forDetails));
        assertFalse(details.handleResponse(forOther));
        assertFalse(details.handleResponse(forLater));
        assertTrue(otherSender.handleResponse(forOther));
        assertTrue(laterDetails.handleResponse(forLater));
        // Once taken, the request is no longer pending, so the same answer is refused a second
        // time.
        assertFalse(laterDetails.handleResponse(forLater));

        // Still pending when its screen resumes: sent again a second later with a new stamp, so the first answer is stale.
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        // True because details never took its answer; the resend goes through the callback, hence
        // resends becomes 1.
        assertTrue(details.onResume());
        assertEquals(1, resends);
        // The resend carries a new stamp, so the first answer no longer matches.
        assertFalse(details.handleResponse(forDetails));
        // The resend fires a second later, so the clock must pass that second before the second
        // answer can arrive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> answerFor("city-library", 1) != null);
        assertTrue(details.handleResponse(answerFor("city-library", 1)));
        // Nothing is pending after the resent answer is taken, so resuming does not resend;
        // otherSender took its answer earlier.
        assertFalse(details.onResume());
        assertFalse(otherSender.onResume());
    }
}
