package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

/**
 * Keeps an Android Context for the leave handler; both the constructor and rebind assign it and
 * then call the empty init_.
 */
public final class LeaveLibraryErrorHandler_
    extends LeaveLibraryErrorHandler
{

    private Context context_;

    private LeaveLibraryErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call yields a new object, all sharing the parent's static status and message.
     */
    public static LeaveLibraryErrorHandler_ getInstance_(Context context) {
        return new LeaveLibraryErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
