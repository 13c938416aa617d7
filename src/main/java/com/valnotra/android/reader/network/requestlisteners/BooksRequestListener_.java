/*
 * Builds a BooksRequestListener bound to an Android Context. init_ creates the prefs and both REST
 * clients from that Context, and keeps it as context only when it is a ValnoTraService. It then
 * calls init, so the bus subscriber exists before registerListener runs. rebind repeats all of
 * this for a new Context, replacing the clients and the subscriber object. A subscriber registered
 * earlier stays the one on the bus.
 */
package com.valnotra.android.reader.network.requestlisteners;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.network.restclients.BooksRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class BooksRequestListener_
        extends BooksRequestListener {

    private Context context_;

    private BooksRequestListener_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static BooksRequestListener_ getInstance_(Context context) {
        return new BooksRequestListener_(context);
    }

    private void init_() {
        prefs = new ValnotraPrefs_(context_);
        if (context_ instanceof ValnoTraService) {
            context = ((ValnoTraService) context_);
        } else {
            // not bound to a ValnoTraService: context stays unset
            context_.getClass();
        }
        restClient = new ValnotraRestClient_(context_);
        booksRestClient = new BooksRestClient_(context_);
        init();
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
