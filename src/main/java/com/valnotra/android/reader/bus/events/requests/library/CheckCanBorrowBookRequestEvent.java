/*
 * Carries a borrow-eligibility check keyed by a library slug string and an int book id, and its
 * answer. The answer echoes both keys alongside canBorrow, success and message, so a receiver can
 * tell from the Response alone which library and book it concerns. The outer class keeps only the
 * resend listener. The nested types pass requestClass, and for the Response requestTime, to their
 * bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class CheckCanBorrowBookRequestEvent extends BaseRequestEvent
{
    public CheckCanBorrowBookRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    /*
        Request Event
    */

    public static class Request extends BaseRequestEvent.Request
    {
        public final String librarySlug;
        public final int bookID;

        public Request(Class<?> requestClass, String librarySlug, int bookID)
        {
            super(requestClass);
            // new String builds a distinct String object with the same characters; a null
            // librarySlug throws NullPointerException here, so callers must always supply one.
            this.librarySlug = new String(librarySlug);
            this.bookID = bookID;
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        public final String librarySlug;
        public final int bookID;
        public final boolean canBorrow;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, boolean success,
                        String librarySlug, int bookID, boolean canBorrow, String message, long requestTime)
        {
            super(requestClass, requestTime);
            // The same copy as in Request applies, so a null slug also fails when building the
            // Response; message instead goes through getStringClone.
            this.librarySlug = new String(librarySlug);
            this.bookID = bookID;
            this.canBorrow = canBorrow;
            this.success = success;
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
