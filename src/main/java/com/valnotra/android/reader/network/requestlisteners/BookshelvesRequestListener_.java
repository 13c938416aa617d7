/*
 * Builds a BookshelvesRequestListener bound to an Android Context. init_ creates the prefs, the
 * base REST client and the bookshelves REST client from that Context. It then calls init, so the
 * sync subscriber exists before registerListener runs. rebind reruns the same setup for a new
 * Context.
 */
package com.valnotra.android.reader.network.requestlisteners;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.network.restclients.BookshelvesRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class BookshelvesRequestListener_
        extends BookshelvesRequestListener {

    private Context context_;

    private BookshelvesRequestListener_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static BookshelvesRequestListener_ getInstance_(Context context) {
        return new BookshelvesRequestListener_(context);
    }

    private void init_() {
        prefs = new ValnotraPrefs_(context_);
        // context is set only for a ValnoTraService. The handler passes it to getDeviceID and
        // Preferences.
        if (context_ instanceof ValnoTraService) {
            context = ((ValnoTraService) context_);
        } else {
            // not bound to a ValnoTraService: context stays unset
            context_.getClass();
        }
        restClient = new ValnotraRestClient_(context_);
        // Built from context_, which may be any Context. This differs from context, which is set
        // only for a ValnoTraService.
        bookshelvesRestClient = new BookshelvesRestClient_(context_);
        init();
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
