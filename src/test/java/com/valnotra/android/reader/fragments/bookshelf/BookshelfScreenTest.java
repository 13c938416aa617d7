package com.valnotra.android.reader.fragments.bookshelf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.fragments.core.BookshelfFragment_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.SignedInServiceTest;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.views.BookItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The bookshelf as the seeded user sees it: HomeActivity_ opened with the stored session, with
 * stubs/server and the app's service running.
 */
public abstract class BookshelfScreenTest extends SignedInServiceTest {

    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected ActivityController<HomeActivity_> controller;
    protected HomeActivity_ home;

    /** A book as the server sends it (the fields the entity reads from JSON). */
    static BookshelfEntity book(String json) throws Exception {
        return JSON.readValue(json, BookshelfEntity.class);
    }

    /** A book kept on the device: in the database, downloaded and shown. */
    static BookshelfEntity storeOnDevice(String json) throws Exception {
        BookshelfEntity entity = book(json);
        entity.setDownloaded(true);
        ValnoTraDBHelper.getInstance().addBook(entity);
        return entity;
    }

    private final List<Throwable> stops = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * A worker thread whose task stops at a hidden string or a locked key ends with that error:
     * keep it, to see where the task stopped.
     */
    @Before
    public void watchWorkerThreads() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            synchronized (stops) {
                stops.add(error);
            }
        });
    }

    /**
     * Whether a task of this class ended because ValnoTraCrypto, which makes the per-book keys,
     * can't load: its strings are hidden (the first error; later uses find the class unusable).
     */
    protected boolean stoppedAtTheKey(String taskClass) {
        synchronized (stops) {
            for (Throwable error : stops) {
                boolean crypto = (error instanceof ExceptionInInitializerError && error.getCause() != null
                        && error.getCause().getStackTrace().length > 0 && java.util.Arrays.toString(
                                error.getCause().getStackTrace()).contains("ValnoTraCrypto.<clinit>"))
                        || (error instanceof NoClassDefFoundError && String.valueOf(error.getMessage()).contains("ValnoTraCrypto"));
                for (StackTraceElement frame : error.getStackTrace()) {
                    if (crypto && frame.getClassName().endsWith(taskClass)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void openHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        home = controller.get();
        await(() -> bookshelf() != null && onDeviceTab() != null);
    }

    @After
    public void closeHome() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BookshelfPresenter presenter = BookshelfPresenter.getInstance();
        if (presenter != null) {
            presenter.reset();
        }
    }

    protected BookshelfFragment_ bookshelf() {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.main_activity_content);
        return shown instanceof BookshelfFragment_ ? (BookshelfFragment_) shown : null;
    }

    protected BookshelfOnDeviceTabFragment onDeviceTab() {
        return tab(BookshelfOnDeviceTabFragment.class);
    }

    protected BookshelfCloudTabFragment cloudTab() {
        return tab(BookshelfCloudTabFragment.class);
    }

    private <T> T tab(Class<T> type) {
        BookshelfFragment_ shelf = bookshelf();
        if (shelf == null || shelf.getHost() == null) {
            return null;
        }
        for (Fragment f : shelf.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the book with this title in the tab's "my books" rows, as a user taps it. */
    static void clickBook(BaseBookshelfTabFragment tab, String title) {
        clickBook(tab, title, BookItemView.MODE.MY_BOOKS_SECTION);
    }

    /** Taps the book with this title in the row of this mode (e.g. the recently read strip). */
    static void clickBook(BaseBookshelfTabFragment tab, String title, BookItemView.MODE mode) {
        BookItemView cell = findBook(tab.getView(), title, mode);
        if (cell == null) {
            throw new AssertionError("no cell for " + title);
        }
        ((View) cell.getParent()).performClick();
    }

    private static BookItemView findBook(View view, String title, BookItemView.MODE mode) {
        if (view instanceof BookItemView && ((BookItemView) view).getBook() != null
                && ((BookItemView) view).getMode() == mode
                && title.equals(((BookItemView) view).getBook().getBookTitle())) {
            return (BookItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BookItemView found = findBook(((ViewGroup) view).getChildAt(i), title, mode);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles a tab lists, in order. */
    static List<String> titles(BaseBookshelfTabFragment tab) {
        List<String> titles = new ArrayList<>();
        synchronized (tab.dataListSyncObject) {
            for (BookshelfEntity entity : tab.booksList) {
                titles.add(entity.getBookTitle());
            }
        }
        return titles;
    }
}
