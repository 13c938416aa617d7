/*
 * Attaches an Android Context to the reading-position handler, set when built and swapped by
 * rebind; both then call init_, which has no body.
 */
package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

public final class GetBookReadingPositionErrorHandler_
    extends GetBookReadingPositionErrorHandler
{

    private Context context_;

    private GetBookReadingPositionErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new object each time; the status they record is the parent's single static field.
     */
    public static GetBookReadingPositionErrorHandler_ getInstance_(Context context) {
        return new GetBookReadingPositionErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
