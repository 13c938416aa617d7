/*
 * Bundles the two payloads of one exchange as nested types: a Request holding a LibraryEntity and
 * an integer book id, and a Response holding a success flag and a message. The outer class only
 * forwards its OnResendRequestListener to BaseRequestEvent. Each nested type hands its
 * requestClass to the matching base type, and the Response also hands over requestTime.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryEntity;

public class BorrowLibraryBookRequestEvent extends BaseRequestEvent
{
    public BorrowLibraryBookRequestEvent(OnResendRequestListener listener)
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
         * The book is named by a bare int id, not by a LibraryBookEntity, so the sender needs only
         * the id.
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
        public final String message;

        public Response(Class<?> requestClass, boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.success = success;
            // message is assigned exactly as passed, without the getStringClone step that most
            // sibling responses apply.
            this.message = message;
        }
    }
}
