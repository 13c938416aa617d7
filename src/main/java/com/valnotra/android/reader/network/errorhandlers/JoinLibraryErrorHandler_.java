package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

/**
 * Stores an Android Context for the join handler at construction and on rebind; init_ runs
 * afterwards and is empty.
 */
public final class JoinLibraryErrorHandler_
    extends JoinLibraryErrorHandler
{

    private Context context_;

    private JoinLibraryErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new instance per call; all of them share the static results.
     */
    public static JoinLibraryErrorHandler_ getInstance_(Context context) {
        return new JoinLibraryErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
