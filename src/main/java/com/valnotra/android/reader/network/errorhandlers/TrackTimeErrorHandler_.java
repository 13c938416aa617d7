/*
 * Creates a TrackTimeErrorHandler tied to an Android Context through the getInstance_ factory.
 * init_ does nothing, so rebind only replaces the stored Context, which this class never reads.
 */
package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

public final class TrackTimeErrorHandler_
        extends TrackTimeErrorHandler {

    private Context context_;

    private TrackTimeErrorHandler_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static TrackTimeErrorHandler_ getInstance_(Context context) {
        return new TrackTimeErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
