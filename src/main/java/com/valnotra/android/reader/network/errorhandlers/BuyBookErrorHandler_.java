package com.valnotra.android.reader.network.errorhandlers;

import android.content.Context;

/**
 * Stores an Android Context for the purchase handler at construction and on rebind, then runs
 * init_, which does nothing.
 */
public final class BuyBookErrorHandler_
    extends BuyBookErrorHandler
{

    private Context context_;

    private BuyBookErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * A fresh instance per call; the parent's static results are common to all of them.
     */
    public static BuyBookErrorHandler_ getInstance_(Context context) {
        return new BuyBookErrorHandler_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
