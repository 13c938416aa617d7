package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

/**
 * Gives the can-borrow handler an Android Context, stored by the constructor and by rebind; each
 * of them then calls the empty init_.
 */
public final class CheckCanBorrowLibraryBookErrorHandler_
    extends CheckCanBorrowLibraryBookErrorHandler
{

    private Context context_;

    private CheckCanBorrowLibraryBookErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Creates a new handler on every call; all instances read and write the same static status and
     * message.
     */
    public static CheckCanBorrowLibraryBookErrorHandler_ getInstance_(Context context) {
        return new CheckCanBorrowLibraryBookErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
