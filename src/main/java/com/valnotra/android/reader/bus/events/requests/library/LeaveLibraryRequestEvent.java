/*
 * Describes leaving one library. The Request carries only the LibraryEntity. The Response reports
 * a success flag and a message, and unlike the join reply it returns no library. The outer class
 * forwards the resend listener to BaseRequestEvent, and the nested types pass requestClass, plus
 * requestTime for the Response, to their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class LeaveLibraryRequestEvent extends BaseRequestEvent
{
    public LeaveLibraryRequestEvent(OnResendRequestListener listener)
    {
        super(listener);
    }

    public static class Request extends BaseRequestEvent.Request
    {
        public final LibraryEntity library;

        public Request(Class<?> requestClass, LibraryEntity library)
        {
            super(requestClass);
            this.library = library;
        }
    }

    public static class Response extends BaseRequestEvent.Response
    {
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.success = success;
            // message is routed through getStringClone rather than assigned directly.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
