/*
 * Describes fetching the named book lists of one library. The Request holds just the
 * LibraryEntity. The Response carries a LibraryListEntity array, a success flag and a message. The
 * outer class forwards the resend listener to BaseRequestEvent, and the nested types hand
 * requestClass, plus requestTime for the Response, to their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetLibraryListsRequestEvent extends BaseRequestEvent
{
    public GetLibraryListsRequestEvent(OnResendRequestListener listener)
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
         * The array is held by reference as passed, with no null or length check here.
         */
        public final LibraryListEntity[] lists;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, LibraryListEntity[] lists, boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.lists = lists;
            this.success = success;
            // message is routed through getStringClone instead of direct assignment.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
