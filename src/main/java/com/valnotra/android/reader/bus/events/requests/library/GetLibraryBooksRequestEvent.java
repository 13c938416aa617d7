/*
 * Carries a paged, filtered book-listing query for one library and the resulting LibraryBookEntity
 * array with a success flag and a message. The Request keeps free-text query, category, list and
 * sort strings plus an int page. This class neither validates nor defaults any of them, so null or
 * empty values reach the consumer unchanged. The nested types forward requestClass, and for the
 * Response requestTime, to their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetLibraryBooksRequestEvent extends BaseRequestEvent
{
    public GetLibraryBooksRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    /*
        Request Event
    */

    public static class Request extends BaseRequestEvent.Request
    {
        public final LibraryEntity library;
        public final String query;
        public final String category;
        public final String list;
        /**
         * No range check is made, so zero or negative pages pass through as given.
         */
        public final int page;
        public final String sort;

        public Request(Class<?> requestClass, LibraryEntity library, String query, String category, String list, int page, String sort)
        {
            super(requestClass);
            this.library = library;
            this.query = query;
            this.category = category;
            this.list = list;
            this.page = page;
            this.sort = sort;
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        /**
         * The array is stored by reference, not copied.
         */
        public final LibraryBookEntity[] books;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, LibraryBookEntity[] books, boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.books = books;
            this.success = success;
            // Only message is routed through getStringClone; books is kept as passed.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
