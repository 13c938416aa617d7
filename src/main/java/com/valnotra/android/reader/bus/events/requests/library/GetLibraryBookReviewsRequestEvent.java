/*
 * Describes fetching the reviews of one book in one library. The Request holds a LibraryEntity and
 * a LibraryBookEntity. The Response returns a BookReviewEntity array with a success flag and a
 * message. Both nested types forward requestClass to their BaseRequestEvent counterparts, the
 * Response adds requestTime, and the outer class passes on the resend listener.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetLibraryBookReviewsRequestEvent extends BaseRequestEvent
{
    public GetLibraryBookReviewsRequestEvent(OnResendRequestListener listener)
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

        public Request(Class<?> requestClass, LibraryEntity library, LibraryBookEntity book)
        {
            super(requestClass);
            this.library = library;
            this.book = book;
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        /**
         * Held by reference as passed; nothing here guards against a null or empty array.
         */
        public final BookReviewEntity[] reviews;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, BookReviewEntity[] reviews,
                        boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.reviews = reviews;
            this.success = success;
            // message goes through getStringClone rather than direct assignment.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
