/*
 * Describes fetching the books related to one given book in one library. The Request holds a
 * LibraryEntity and the source LibraryBookEntity. The Response returns a LibraryBookEntity array,
 * a success flag and a message. The outer class forwards the resend listener. The nested types
 * pass requestClass to their bases, and the Response also passes requestTime.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetLibraryRelatedBooksListRequestEvent extends BaseRequestEvent
{
    public GetLibraryRelatedBooksListRequestEvent(OnResendRequestListener listener)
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
         * The whole book entity is sent rather than its id, matching the reviews and comments
         * requests.
         */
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
         * The array is stored by reference; an empty array and null are both accepted unchanged.
         */
        public final LibraryBookEntity[] relatedBooks;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, LibraryBookEntity[] relatedBooks, boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.relatedBooks = relatedBooks;
            this.success = success;
            // message goes through getStringClone; the array does not.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
