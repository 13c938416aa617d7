/*
 * Holds an Android Context for the borrow handler; the constructor and rebind both store it and
 * then call the empty init_.
 */
package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

public final class BorrowLibraryBookErrorHandler_
    extends BorrowLibraryBookErrorHandler
{

    private Context context_;

    private BorrowLibraryBookErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Not cached: every call returns a new object, though all of them share the parent's static
     * fields.
     */
    public static BorrowLibraryBookErrorHandler_ getInstance_(Context context) {
        return new BorrowLibraryBookErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
