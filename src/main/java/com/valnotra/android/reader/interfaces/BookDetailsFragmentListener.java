/*
 * Lets a holder say whether book details are shown for the library or for the store, and hand out
 * the book details fragment.
 */
package com.valnotra.android.reader.interfaces;

import com.valnotra.android.reader.fragments.library.BookDetailsFragment;

public interface BookDetailsFragmentListener {
    boolean isForLibrary();

    boolean isForStore();

    BookDetailsFragment getBookDetailsFragment();
}
