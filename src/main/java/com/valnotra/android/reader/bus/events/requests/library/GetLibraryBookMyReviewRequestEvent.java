/*
 * Models a lookup of a single BookReviewEntity for a book identified by a LibraryEntity and an int
 * book id. The reply carries one review rather than an array, plus a success flag and a message.
 * The nested types forward requestClass, and for the reply requestTime, to their bases, and the
 * outer class forwards the resend listener.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;

public class GetLibraryBookMyReviewRequestEvent extends BaseRequestEvent
{
    public GetLibraryBookMyReviewRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    /*
        Request Event
    */

    public static class Request extends BaseRequestEvent.Request
    {
        public final LibraryEntity library;
        /**
         * The book is a bare id here, whereas the reviews and comments listings take a
         * LibraryBookEntity.
         */
        public final int bookId;

        public Request(Class<?> requestClass, LibraryEntity library, int bookId)
        {
            super(requestClass);
            this.library = library;
            this.bookId = bookId;
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        public final boolean success;
        public final BookReviewEntity review;
        public final String message;

        public Response(Class<?> requestClass, boolean success, BookReviewEntity review, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.success = success;
            this.review = review;
            // message is stored as passed, without the getStringClone step that most sibling
            // responses use.
            this.message = message;
        }
    }
}
