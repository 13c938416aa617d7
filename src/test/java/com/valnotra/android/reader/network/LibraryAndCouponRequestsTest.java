/*
 * Sends join, leave, can-borrow, borrow and coupon requests through the same BaseRequestEvent
 * objects the screens use, then checks each response's success flag and message. A subscriber
 * registered before each test puts every response of those five kinds into received and every
 * download request into downloads. The helper send posts a request through its event and waits
 * until a queued response is both of the wanted type and accepted by the event's handleResponse.
 * Each test repeats a request against the same server state, so the second answer depends on the
 * first: joining twice, leaving twice, borrowing twice, redeeming a code twice.
 */
package com.valnotra.android.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valnotra.android.reader.bus.events.bookshelf.DownloadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.bus.events.requests.RedeemCouponCodeEvent;
import com.valnotra.android.reader.bus.events.requests.library.BorrowLibraryBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.CheckCanBorrowBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.JoinLibraryRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.LeaveLibraryRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.fragments.core.RedeemCouponFragment;
import com.valnotra.android.reader.fragments.library.BookDetailsFragment;
import com.valnotra.android.reader.fragments.library.LibrariesListFragment;
import com.valnotra.android.reader.fragments.library.LibrariesMembershipFragment;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Library membership, borrowing and coupons as their screens request them: each screen sends through its
 * BaseRequestEvent and takes the response that handleResponse matches. The server answers 201 on success and 422
 * with an "error" text that reaches the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryAndCouponRequestsTest extends SignedInServiceTest {

    /**
     * Responses waiting to be claimed; send removes the one it returns, so a later send cannot
     * take it again.
     */
    private final List<Object> received = new ArrayList<>();
    /**
     * Download requests seen on the bus; the borrow test expects exactly one after a successful
     * borrow.
     */
    private final List<DownloadBookRequestEvent.Request> downloads = new ArrayList<>();

    /**
     * Two libraries with different ids; the tests borrow from CITY and join and leave SCHOOL.
     */
    private static final LibraryEntity CITY = new LibraryEntity("city-library", "City Library", null, true, false);
    private static final LibraryEntity SCHOOL = new LibraryEntity("school-library", "School Library", null, false, true);

    @Before
    public void listen() {
        subscribe(new Object() {
            @Subscribe
            public void join(JoinLibraryRequestEvent.Response response) {
                received.add(response);
            }

            @Subscribe
            public void leave(LeaveLibraryRequestEvent.Response response) {
                received.add(response);
            }

            @Subscribe
            public void canBorrow(CheckCanBorrowBookRequestEvent.Response response) {
                received.add(response);
            }

            @Subscribe
            public void borrow(BorrowLibraryBookRequestEvent.Response response) {
                received.add(response);
            }

            @Subscribe
            public void redeem(RedeemCouponCodeEvent.Response response) {
                received.add(response);
            }

            @Subscribe
            public void download(DownloadBookRequestEvent.Request request) {
                downloads.add(request);
            }
        });
    }

    /** Sends as the screens do and waits for the response that the event accepts as its own. */
    private <T extends BaseRequestEvent.Response> T send(final BaseRequestEvent event, BaseRequestEvent.Request request,
                                                        final Class<T> type) throws Exception {
        // The same event object sends the request and then filters the answers, so it recognises
        // the responses to what it sent.
        event.sendRequest(request);
        final List<T> mine = new ArrayList<>();
        await(() -> {
            for (Object response : received) {
                // isInstance guards the cast, so handleResponse is only asked about responses of
                // the wanted type.
                if (type.isInstance(response) && event.handleResponse(type.cast(response))) {
                    mine.add(type.cast(response));
                    // The loop returns right after the removal, so the iteration never continues
                    // over the changed list.
                    received.remove(response);
                    return true;
                }
            }
            return false;
        });
        // await returns only once the condition has added a response, so mine holds exactly one.
        return mine.get(0);
    }

    @Test
    public void joinAndLeaveSucceedOn201AndShowTheServersErrorOn422() throws Exception {
        JoinLibraryRequestEvent join = new JoinLibraryRequestEvent(null);
        LeaveLibraryRequestEvent leave = new LeaveLibraryRequestEvent(null);

        // Each request carries the requesting fragment's class along with the library.
        JoinLibraryRequestEvent.Response joined = send(join, new JoinLibraryRequestEvent.Request(LibrariesListFragment.class, SCHOOL), JoinLibraryRequestEvent.Response.class);
        assertTrue(joined.success);
        // On success the message is empty, not null.
        assertEquals("", joined.message);

        JoinLibraryRequestEvent.Response again = send(join, new JoinLibraryRequestEvent.Request(LibrariesListFragment.class, SCHOOL), JoinLibraryRequestEvent.Response.class);
        assertFalse(again.success);
        // Joining the same library a second time gets the 422 answer, and its error text becomes
        // the message.
        assertEquals("You are already a member", again.message);

        LeaveLibraryRequestEvent.Response left = send(leave, new LeaveLibraryRequestEvent.Request(LibrariesMembershipFragment.class, SCHOOL), LeaveLibraryRequestEvent.Response.class);
        assertTrue(left.success);
        // Leaving again after a leave is refused in the same way.
        LeaveLibraryRequestEvent.Response notMember = send(leave, new LeaveLibraryRequestEvent.Request(LibrariesMembershipFragment.class, SCHOOL), LeaveLibraryRequestEvent.Response.class);
        assertFalse(notMember.success);
        assertEquals("You are not a member", notMember.message);
    }

    @Test
    public void theCanBorrowCheckGivesTheServersAnswerAndReason() throws Exception {
        CheckCanBorrowBookRequestEvent check = new CheckCanBorrowBookRequestEvent(null);

        CheckCanBorrowBookRequestEvent.Response yes = send(check, new CheckCanBorrowBookRequestEvent.Request(BookDetailsFragment.class, "city-library", 7001), CheckCanBorrowBookRequestEvent.Response.class);
        assertTrue(yes.success);
        // success only means the check went through; canBorrow carries the answer, and a refusal
        // still comes with its reason in message.
        assertTrue(yes.canBorrow);

        CheckCanBorrowBookRequestEvent.Response no = send(check, new CheckCanBorrowBookRequestEvent.Request(BookDetailsFragment.class, "school-library", 7002), CheckCanBorrowBookRequestEvent.Response.class);
        assertTrue(no.success);
        assertFalse(no.canBorrow);
        assertEquals("Join the library to borrow its books", no.message);
    }

    @Test
    public void aBorrowedBookIsStoredAndAskedForDownloadAndASecondBorrowIsRefused() throws Exception {
        BorrowLibraryBookRequestEvent borrow = new BorrowLibraryBookRequestEvent(null);

        BorrowLibraryBookRequestEvent.Response borrowed = send(borrow, new BorrowLibraryBookRequestEvent.Request(BookDetailsFragment.class, CITY, 7001), BorrowLibraryBookRequestEvent.Response.class);
        assertTrue(borrowed.success);
        // The loaned copy was found in the user's books on the server, stored and asked for download.
        assertEquals(1, downloads.size());
        BookshelfEntity book = downloads.get(0).book;
        // The stored copy has its own book number, 103, while its book id is the 7001 that was
        // borrowed.
        assertEquals(103, book.getBookNumber());
        assertEquals(7001, book.getBookID());
        // The database finds the copy by copy id and book number.
        assertNotNull(ValnoTraDBHelper.getInstance().getBook(book.getBookCopyID(), 103));

        BorrowLibraryBookRequestEvent.Response refused = send(borrow, new BorrowLibraryBookRequestEvent.Request(BookDetailsFragment.class, CITY, 7001), BorrowLibraryBookRequestEvent.Response.class);
        assertFalse(refused.success);
        // A second borrow of the same book is refused with the server's text.
        assertEquals("You already have this book", refused.message);
    }

    @Test
    public void aCouponIsRedeemedOnceAndARefusedCodeShowsTheServersReason() throws Exception {
        RedeemCouponCodeEvent redeem = new RedeemCouponCodeEvent(null);

        RedeemCouponCodeEvent.Response redeemed = send(redeem, new RedeemCouponCodeEvent.Request(RedeemCouponFragment.class, "WELCOME-104"), RedeemCouponCodeEvent.Response.class);
        assertTrue(redeemed.success);

        // Once the code has been used, redeeming it again is refused.
        RedeemCouponCodeEvent.Response used = send(redeem, new RedeemCouponCodeEvent.Request(RedeemCouponFragment.class, "WELCOME-104"), RedeemCouponCodeEvent.Response.class);
        assertFalse(used.success);
        assertEquals("This coupon has already been redeemed", used.message);

        // An unknown code gets its own message, different from the one for a used code.
        RedeemCouponCodeEvent.Response unknown = send(redeem, new RedeemCouponCodeEvent.Request(RedeemCouponFragment.class, "NO-SUCH-CODE"), RedeemCouponCodeEvent.Response.class);
        assertFalse(unknown.success);
        assertEquals("Invalid coupon code", unknown.message);
    }
}
