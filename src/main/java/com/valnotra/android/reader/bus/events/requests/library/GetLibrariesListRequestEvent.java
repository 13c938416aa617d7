/*
 * Pairs a Request that carries nothing but the requestClass for its base with a Response that
 * holds an array of LibraryEntity records and the requestTime. The outer class forwards the resend
 * listener to BaseRequestEvent.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryEntity;

public class GetLibrariesListRequestEvent extends BaseRequestEvent
{
    public GetLibrariesListRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    /*
        Request Event
    */

    public static class Request extends BaseRequestEvent.Request
    {
        public Request(Class<?> requestClass)
        {
            super(requestClass);
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        /**
         * This is the only non-final field in these event types, so the array reference can be
         * replaced after construction; the array is stored as given, not copied.
         */
        public LibraryEntity[] entities;

        public Response(Class<?> requestClass, LibraryEntity[] entities, long requestTime)
        {
            super(requestClass, requestTime);
            this.entities = entities;
        }
    }
}
