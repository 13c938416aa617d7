/*
 * Describes fetching the book categories of one library. The Request holds just the LibraryEntity.
 * The Response carries a BookCategoryEntity array, a success flag and a message. The outer class
 * forwards the resend listener to BaseRequestEvent, and the nested types pass requestClass, plus
 * requestTime for the Response, to their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetLibraryCategoriesRequestEvent extends BaseRequestEvent
{
    public GetLibraryCategoriesRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    /*
        Request Event
    */

    public static class Request extends BaseRequestEvent.Request
    {
        public final LibraryEntity library;

        public Request(Class<?> requestClass, LibraryEntity library)
        {
            super(requestClass);
            this.library = library;
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        /**
         * The array is kept by reference as passed and may be null or empty; this class does not
         * check it.
         */
        public final BookCategoryEntity[] categories;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, BookCategoryEntity[] categories, boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.categories = categories;
            this.success = success;
            // message goes through getStringClone rather than being assigned directly.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
