package com.valnotra.android.reader.fragments.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.BookKeysOptimizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one-time re-wrap of the stored book keys, which the bookshelf starts. No key
 * can be stored in this build (NativeWrapper's library can't be had), so an encrypted book has none
 * to re-wrap: it is reported and the run ends, marked done.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyRewrapTest extends BookshelfScreenTest {

    @Test
    public void theBookshelfRunsTheKeyRewrapOnceAndMarksItDone() throws Exception {
        BookshelfEntity locked = book(OnDeviceBookshelfTest.TIDE);
        locked.setDownloaded(true);
        locked.setIsEncrypted(true);
        ValnoTraDBHelper.getInstance().addBook(locked);
        // A fresh process: the optimizer has not run yet.
        BookKeysOptimizer.getInstance(app).status = 0;

        openHome();
        await(() -> Preferences.getInstance().bookKeysOptimized());
        assertEquals(2, BookKeysOptimizer.getInstance(app).status);
        assertEquals(1, ValnoTraDBHelper.getInstance().getAllEncryptedBooks().size());
        assertTrue(ValnoTraDBHelper.getInstance().getAllEncryptedBooks().get(0).isEncrypted());
    }
}
