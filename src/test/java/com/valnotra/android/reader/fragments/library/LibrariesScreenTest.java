/*
 * Checks the libraries section: its lists, the header when opened from home, joining and leaving
 * through confirmation dialogs, two join taps in quick succession, and borrowing from a book's
 * library details. Two fixed LibraryEntity values are the libraries used: CITY lends a book and
 * SCHOOL is joined, left and refused. The child helper finds a tab fragment only once its view
 * exists, and confirm waits for a tagged dialog and presses its OK button. Each test awaits every
 * asynchronous step before the next.
 */
package com.valnotra.android.reader.fragments.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.events.requests.library.JoinLibraryRequestEvent;
import com.valnotra.android.reader.dialogs.JoinLibraryDialog;
import com.valnotra.android.reader.fragments.core.HomeSectionTest;
import com.valnotra.android.reader.fragments.core.LibraryFragment_;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Libraries from the menu. The lists come through the hidden main client and stop there; joining
 * and leaving go to JoinLibraryRestClient and LeaveLibraryRestClient on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesScreenTest extends HomeSectionTest {

    /**
     * By use here, CITY is the library whose book gets borrowed. SCHOOL is joined, left, and then
     * refused in the borrow check.
     */
    private static final LibraryEntity CITY = new LibraryEntity("city-library", "City Library", null, true, false);
    private static final LibraryEntity SCHOOL = new LibraryEntity("school-library", "School Library", null, false, true);

    /**
     * Returns the first child fragment of the given type that already has a view, or null. Callers
     * await a non-null result before using it.
     */
    private <T> T child(LibraryFragment_ libraries, Class<T> type) {
        for (Fragment f : libraries.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Both the join and the leave dialog use btnJoinLibraryOk, so one helper confirms either,
     * found by tag on the activity's fragment manager.
     */
    private void confirm(String tag) throws Exception {
        await(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.btnJoinLibraryOk).performClick();
    }

    @Test
    public void theListsStopAtTheHiddenClient() throws Exception {
        LibraryFragment_ libraries = openSection(MenuInstanceHolder.AppMenuItemsEnum.LIBRARIES, LibraryFragment_.class);
        awaitToast("Could not load libraries.");
        // The list fragment is present even though its data failed to load.
        assertNotNull(child(libraries, LibrariesListFragment.class));
    }

    @Test
    public void openingTheLibrariesFromHomeShowsTheLibraryHeader() throws Exception {
        openHome();
        // openLibraries is called on the activity directly rather than through the menu bus event,
        // to check the header that path shows.
        home.openLibraries();
        await(() -> current() instanceof LibraryFragment_);
        // The library header set is shown and the store's header set is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.library_header_set).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bookstore_header_set).getVisibility());
    }

    @Test
    public void aLibraryIsJoinedFromTheListAndLeftFromMemberships() throws Exception {
        final LibraryFragment_ libraries = openSection(MenuInstanceHolder.AppMenuItemsEnum.LIBRARIES, LibraryFragment_.class);
        await(() -> child(libraries, LibrariesListFragment.class) != null);
        settle();
        ShadowToast.reset();

        // Tapping a library the user may join asks first, then joins and opens it.
        child(libraries, LibrariesListFragment.class).onLibraryClick(SCHOOL);
        confirm("join_library_dialog");
        awaitToast("Joined Library Successfully");
        // A successful join opens the library under the organisation_library tag. Popping the back
        // stack returns to the tabs.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("organisation_library") instanceof OrganisationLibraryFragment_);
        home.getSupportFragmentManager().popBackStackImmediate();

        ((FragmentTabHost) libraries.getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 holds the memberships. Its fragment appears only after the switch, so the test
        // waits for its view and lets work settle before the long press.
        await(() -> child(libraries, LibrariesMembershipFragment.class) != null);
        settle();
        // A long press on a membership asks, then leaves.
        child(libraries, LibrariesMembershipFragment.class).onLibraryLongClick(SCHOOL);
        confirm("leave_library_dialog");
        awaitToast("Left Library Successfully");
    }

    @Test
    public void eachOfTwoQuicklyOpenedJoinDialogsJoinsItsOwnLibrary() throws Exception {
        final LibraryFragment_ libraries = openSection(MenuInstanceHolder.AppMenuItemsEnum.LIBRARIES, LibraryFragment_.class);
        await(() -> child(libraries, LibrariesListFragment.class) != null);
        settle();
        final List<LibraryEntity> asked = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void join(JoinLibraryRequestEvent.Request request) {
                asked.add(request.library);
            }
        });

        // Two libraries tapped before the fragment manager has shown the first dialog.
        LibrariesListFragment list = child(libraries, LibrariesListFragment.class);
        // Both taps come before settle, so the first dialog is not yet shown when the second is
        // asked for.
        list.onLibraryClick(SCHOOL);
        list.onLibraryClick(new LibraryEntity("town-library", "Town Library", null, false, true));
        settle();
        // findFirst takes the first JoinLibraryDialog in the manager's list. Its OK must join
        // SCHOOL, the first library tapped, not the library from the later tap.
        DialogFragment first = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof JoinLibraryDialog).findFirst().get();
        first.getDialog().findViewById(R.id.btnJoinLibraryOk).performClick();
        await(() -> !asked.isEmpty());
        // The slug identifies which library the join request carried.
        assertEquals("school-library", asked.get(0).getLibrarySlug());
    }

    @Test
    @Config(shadows = OwnTabWidgetShadow.class)
    public void aBookIsCheckedAndBorrowedFromItsDetails() throws Exception {
        openHome();
        final LibraryBookEntity book = book("{\"id\":7001,\"title\":\"Winter Orchard\",\"summary\":\"Poems of the cold months.\","
                + "\"authors\":[{\"name\":\"Mara Quill\"}],\"categories\":[],\"price\":\"0\",\"rating\":\"0\"}");
        // As the library's grid opens a tapped book.
        BookDetailsFragment details = BookDetailsFragment_.builder().library(CITY).bookItem(book).forLibrary(true).build();
        // The details fragment is added as the library grid would add it: tagged
        // library_book_details and put on the back stack.
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content, details, "library_book_details")
                .addToBackStack("library_book_details").commit();
        // Only the view is awaited, not the can-borrow check, so the tap below may come before
        // that check answers.
        await(() -> details.getView() != null);
        // A tap before the can-borrow check has answered is held until it answers yes.
        details.getView().findViewById(R.id.library_get_book_button).performClick();
        awaitToast("The book has been added to your bookshelf");
        // isInLibrary turning true shows the book entity itself was updated after borrowing.
        assertTrue(book.isInLibrary());
    }

    @Test
    @Config(shadows = OwnTabWidgetShadow.class)
    public void aBookTheCheckRefusesShowsTheServersReasonInsteadOfBorrowing() throws Exception {
        openHome();
        final LibraryBookEntity book = book("{\"id\":7002,\"title\":\"A Field Guide to Moss\",\"authors\":[],\"categories\":[],\"price\":\"0\",\"rating\":\"0\"}");
        BookDetailsFragment details = BookDetailsFragment_.builder().library(SCHOOL).bookItem(book).forLibrary(true).build();
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content, details, "library_book_details")
                .addToBackStack("library_book_details").commit();
        // For SCHOOL the check answers no, so canBeBorrowed turns false. The test waits for that
        // before tapping.
        await(() -> !book.canBeBorrowed());
        ShadowToast.reset();

        details.getView().findViewById(R.id.library_get_book_button).performClick();
        TextView hint = (TextView) details.getView().findViewById(R.id.library_borrow_hint_box);
        // The refusal reason is already in the hint box right after the click, before settle.
        assertEquals("Join the library to borrow its books", hint.getText().toString());
        settle();
        assertFalse(book.isInLibrary());
        // The toast was reset before the tap, so no toast means the tap sent no borrow request.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
