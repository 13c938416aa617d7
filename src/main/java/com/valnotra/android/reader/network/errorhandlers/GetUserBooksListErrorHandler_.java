package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

/**
 * Holds an Android Context for the book-list handler; the constructor and rebind set it and then
 * run the empty init_.
 */
public final class GetUserBooksListErrorHandler_
    extends GetUserBooksListErrorHandler
{

    private Context context_;

    private GetUserBooksListErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * No caching: each call makes a new handler sharing the parent's static status and Date
     * header.
     */
    public static GetUserBooksListErrorHandler_ getInstance_(Context context) {
        return new GetUserBooksListErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
