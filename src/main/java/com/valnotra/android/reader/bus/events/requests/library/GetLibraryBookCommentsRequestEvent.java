/*
 * Describes fetching the comments of one book in one library. The Request holds a LibraryEntity
 * and a LibraryBookEntity. The Response returns a BookCommentEntity array with a success flag and
 * a message. Both nested types forward requestClass to their BaseRequestEvent counterparts, the
 * Response also forwards requestTime, and the outer class passes on the resend listener.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetLibraryBookCommentsRequestEvent extends BaseRequestEvent
{
    public GetLibraryBookCommentsRequestEvent(OnResendRequestListener listener)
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
         * The array is kept by reference, so a later change to it by the creator is visible to
         * every receiver of this Response.
         */
        public final BookCommentEntity[] comments;
        public final boolean success;
        public final String message;

        public Response(Class<?> requestClass, BookCommentEntity[] comments,
                        boolean success, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.comments = comments;
            this.success = success;
            // message is routed through getStringClone rather than assigned directly.
            this.message = ValnotraUtils.getStringClone(message);
        }
    }
}
