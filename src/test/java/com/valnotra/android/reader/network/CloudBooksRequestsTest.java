/*
 * Posts book-list and reading-position requests on the bus with the test itself as sender and
 * checks the server's answers. A subscriber registered before each test collects only the
 * responses addressed to this test. The helper books sends a list request with a fresh timestamp
 * and waits for the response that the request accepts by timestamp, so each call gets its own
 * answer even when earlier answers are still in the list. The list test walks through pages of one
 * book, then the query, tag, category and shelf filters and a sort, comparing the book numbers
 * returned. The position test asks about two books, one after the other.
 */
package com.valnotra.android.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.GetBookReadingPositionRequest;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity.FacetCategory;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity.FacetTag;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud tab's requests as BookshelfModel posts them: the user's books page by page and filtered, with the
 * server's Date header passed on, and a book's reading position.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBooksRequestsTest extends SignedInServiceTest {

    /**
     * Shared by the subscriber and the waits and never cleared within a test, so each lookup must
     * pick out its own response.
     */
    private final List<GetBooksListRequestEvent.Response> lists = new ArrayList<>();
    private final List<GetBookReadingPositionRequest.Response> positions = new ArrayList<>();
    /**
     * Starts at 1000 and is increased before each list request, so the first request gets 1001 and
     * no two requests share a value.
     */
    private long ts = 1000;

    @Before
    public void listen() {
        subscribe(new Object() {
            @Subscribe
            public void onBooks(GetBooksListRequestEvent.Response response) {
                // Other senders (the sync timer) page through the books too.
                if (response.sender == CloudBooksRequestsTest.this) {
                    lists.add(response);
                }
            }

            @Subscribe
            public void onPosition(GetBookReadingPositionRequest.Response response) {
                if (response.sender == CloudBooksRequestsTest.this) {
                    positions.add(response);
                }
            }
        });
    }

    private GetBooksListRequestEvent.Response books(String query, ArrayList<FacetTag> tags, ArrayList<FacetCategory> categories,
                                                    VirtualBookshelfEntity shelf, int page, int perPage, String sort) throws Exception {
        // ++ts gives this request a timestamp that no earlier request in the test used.
        final GetBooksListRequestEvent.Request request = new GetBooksListRequestEvent.Request(this, query, tags, categories, shelf, page, perPage, sort, ++ts);
        BusProvider.getInstance().post(request);
        final List<GetBooksListRequestEvent.Response> mine = new ArrayList<>();
        await(() -> {
            for (GetBooksListRequestEvent.Response response : lists) {
                // checkTimeStamp decides which response answers this request, and the first match
                // ends the wait.
                if (request.checkTimeStamp(response.ts)) {
                    mine.add(response);
                    return true;
                }
            }
            return false;
        });
        // A failed request fails the test, showing the response's message.
        assertTrue(mine.get(0).message, mine.get(0).success);
        return mine.get(0);
    }

    /**
     * Joins the book numbers into a list string: books 101 and 102 give "[101, 102]", and an empty
     * page gives "[]".
     */
    private static String numbers(BookshelfEntity[] books) {
        List<Integer> numbers = new ArrayList<>();
        for (BookshelfEntity book : books) {
            numbers.add(book.getBookNumber());
        }
        return numbers.toString();
    }

    @Test
    public void theBooksListIsPagedAndFilteredAndCarriesTheServerDate() throws Exception {
        GetBooksListRequestEvent.Response first = books("", null, null, null, 1, 1, null);
        // Page 1 at one book per page holds only book 101.
        assertEquals(1, first.page);
        assertEquals("[101]", numbers(first.entities));
        assertEquals("The Lighthouse Keeper", first.entities[0].getBookTitle());
        assertEquals("Mara Quill", first.entities[0].getBookAuthors()[0].getName());
        // The Date header of the response reaches the caller (the server clock reads it).
        assertNotNull(first.serverDate);
        // parse throws ParseException unless the header is in the HTTP date form with day name,
        // day, month name, year, time and zone, so this line checks the format.
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(first.serverDate);

        assertEquals("[102]", numbers(books("", null, null, null, 2, 1, null).entities));
        // Past the last book the page is empty rather than an error, since books asserts success.
        assertEquals("[]", numbers(books("", null, null, null, 3, 1, null).entities));

        // Filters: title query, tags and categories joined with "|", and the virtual shelf by its remote id.
        assertEquals("[101]", numbers(books("lighthouse", null, null, null, 1, 20, null).entities));
        // With these two tags given, only book 102 comes back.
        assertEquals("[102]", numbers(books("", new ArrayList<>(Arrays.asList(new FacetTag("poems", 0), new FacetTag("math", 1))),
                null, null, 1, 20, null).entities));
        assertEquals("[102]", numbers(books("", null, new ArrayList<>(Arrays.asList(
                new FacetCategory(2, "Science", "science", null, null, 1, null))), null, 1, 20, null).entities));
        assertEquals("[101]", numbers(books("", null, null, new VirtualBookshelfEntity(1, "Favourites", null), 1, 20, null).entities));

        // The recently read strip: newest last_read_at first.
        assertEquals("[101, 102]", numbers(books("", null, null, null, 1, 10, "last_read_at-desc").entities));
    }

    @Test
    public void aBooksReadingPositionComesFromTheServerAndAMissingOneFails() throws Exception {
        // One at a time, as BookshelfModel asks: the status is read from the error handler after each call.
        BusProvider.getInstance().post(new GetBookReadingPositionRequest.Request(this, 101, 1L));
        // Waiting for the first response before sending the second keeps the two calls apart.
        await(() -> positions.size() == 1);
        BusProvider.getInstance().post(new GetBookReadingPositionRequest.Request(this, 102, 2L));
        await(() -> positions.size() == 2);
        GetBookReadingPositionRequest.Response kept = positions.get(0);
        GetBookReadingPositionRequest.Response missing = positions.get(1);
        // The request's own timestamp comes back in its response.
        assertEquals(1L, kept.ts);

        assertTrue(kept.success);
        assertEquals(101, kept.bookNumber);
        assertEquals(2, kept.readingPosition.getChapterIndex());
        // The position is a double, so it is compared with a tolerance of 1e-9.
        assertEquals(0.25, kept.readingPosition.getPagePositionInBook(), 1e-9);

        assertFalse(missing.success);
        assertEquals(102, missing.bookNumber);
        // A book without a stored position still gets a response, with success false and this
        // message.
        assertEquals("Cannot get reading position", missing.message);
    }
}
