/*
 * Describes posting a review of one book in one library. The Request holds a LibraryEntity, a
 * LibraryBookEntity, an int rating and the review text. The Response returns a success flag, the
 * resulting BookReviewEntity and a message. The outer class forwards the resend listener, and the
 * nested types pass requestClass, plus requestTime for the Response, to their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class PostLibraryBookReviewRequestEvent extends BaseRequestEvent
{
    public PostLibraryBookReviewRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    /*
        Request Event
    */

    public static class Request extends BaseRequestEvent.Request
    {
        public final LibraryEntity library;
        public final LibraryBookEntity book;
        /**
         * The rating is stored with no range check, so any int, including zero or negative values,
         * reaches the consumer.
         */
        public final int rating;
        public final String text;

        public Request(Class<?> requestClass, LibraryEntity library, LibraryBookEntity book, int rating, String text)
        {
            super(requestClass);
            this.library = library;
            this.book = book;
            this.rating = rating;
            // The text goes through getStringClone; library, book and rating are kept as passed.
            this.text = ValnotraUtils.getStringClone(text);
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        public final boolean success;
        /**
         * This is one entity rather than an array, and nothing here requires it to be non-null
         * when success is false.
         */
        public final BookReviewEntity review;
        public final String message;

        public Response(Class<?> requestClass, boolean success, BookReviewEntity review, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.success = success;
            this.review = review;
            // message is assigned directly, unlike the request text above.
            this.message = message;
        }
    }
}
