/*
 * Describes joining one library. The Request carries the LibraryEntity. The Response returns a
 * success flag, a message and a LibraryEntity, so a receiver gets the library back in the reply
 * without holding the Request. The outer class forwards the resend listener to BaseRequestEvent,
 * and the nested types pass requestClass, plus requestTime for the Response, to their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class JoinLibraryRequestEvent extends BaseRequestEvent
{
    public JoinLibraryRequestEvent(OnResendRequestListener listener)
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
        public final boolean success;
        public final String message;
        /**
         * The entity is stored as passed, so it may be the same object the Request carried or a
         * different one supplied by whoever builds the Response.
         */
        public final LibraryEntity library;

        public Response(Class<?> requestClass, boolean success, String message, LibraryEntity library, long requestTime)
        {
            super(requestClass, requestTime);
            this.success = success;
            // Only the message goes through getStringClone.
            this.message = ValnotraUtils.getStringClone(message);
            this.library = library;
        }
    }
}
