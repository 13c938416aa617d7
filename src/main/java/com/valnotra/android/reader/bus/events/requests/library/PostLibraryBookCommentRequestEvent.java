/*
 * Describes posting a comment on one book in one library. The Request holds a LibraryEntity, a
 * LibraryBookEntity and the comment text. The Response returns a success flag, the resulting
 * BookCommentEntity and a message. The outer class forwards the resend listener to
 * BaseRequestEvent, and the nested types pass requestClass, plus requestTime for the Response, to
 * their bases.
 */
package com.valnotra.android.reader.bus.events.requests.library;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class PostLibraryBookCommentRequestEvent extends BaseRequestEvent
{
    public PostLibraryBookCommentRequestEvent(OnResendRequestListener listener)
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
        /**
         * This is the user-entered body; no length or emptiness check is made here.
         */
        public final String text;

        public Request(Class<?> requestClass, LibraryEntity library, LibraryBookEntity book, String text)
        {
            super(requestClass);
            this.library = library;
            this.book = book;
            // The text is routed through getStringClone, whereas library and book are kept as
            // passed.
            this.text = ValnotraUtils.getStringClone(text);
        }
    }

    /*
        Response Event
    */

    public static class Response extends BaseRequestEvent.Response
    {
        public final boolean success;
        /**
         * This is a single entity, not an array, and nothing here requires it to be non-null when
         * success is false.
         */
        public final BookCommentEntity comment;
        public final String message;

        public Response(Class<?> requestClass, boolean success, BookCommentEntity comment, String message, long requestTime)
        {
            super(requestClass, requestTime);
            this.success = success;
            this.comment = comment;
            // message is assigned as passed, without the getStringClone step this file applies to
            // the request text.
            this.message = message;
        }
    }
}
