package com.valnotra.android.reader.fragments.core;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.network.SignedInServiceTest;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * HomeActivity_ opened for the stub server's seeded user; a section is opened as the side menu
 * opens it, by posting the chosen menu item on the bus.
 */
public abstract class HomeSectionTest extends SignedInServiceTest {

    protected ActivityController<HomeActivity_> controller;
    protected HomeActivity_ home;

    protected void openHome() throws Exception {
        openHome(null);
    }

    protected void openHome(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(HomeActivity_.class, intent).setup();
        home = controller.get();
        await(() -> current() != null);
        // Let the bookshelf's start-up work reach its views before another section replaces them.
        for (int i = 0; i < 4; i++) {
            settle();
        }
    }

    /** Opens a section from the menu and returns its fragment once it is shown. */
    protected <T extends Fragment> T openSection(MenuInstanceHolder.AppMenuItemsEnum item, final Class<T> type) throws Exception {
        if (home == null) {
            openHome();
        }
        BusProvider.getInstance().post(item);
        await(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    /** A book as the store and library lists send it. */
    protected static LibraryBookEntity book(String json) throws Exception {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(json, LibraryBookEntity.class);
    }

    protected Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_activity_content);
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(final String text) throws Exception {
        try {
            await(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("no toast \"" + text + "\"; last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    @After
    public void closeHome() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BookshelfPresenter presenter = BookshelfPresenter.getInstance();
        if (presenter != null) {
            presenter.reset();
        }
    }
}
