/*
 * Builds a CheckCanBorrowLibraryBookRequestListener bound to an Android Context. init_ creates the
 * prefs, the base REST client and the borrow-check REST client from that Context. It keeps the
 * Context as context only when it is a ValnoTraService. It then calls afterInject, so the bus
 * subscriber exists before registerListener runs.
 */
package com.valnotra.android.reader.network.requestlisteners;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.network.restclients.CheckCanBorrowLibraryBookRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class CheckCanBorrowLibraryBookRequestListener_
        extends CheckCanBorrowLibraryBookRequestListener {

    private Context context_;

    private CheckCanBorrowLibraryBookRequestListener_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static CheckCanBorrowLibraryBookRequestListener_ getInstance_(Context context) {
        return new CheckCanBorrowLibraryBookRequestListener_(context);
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
        checkCanBorrowLibraryBookRestClient = new CheckCanBorrowLibraryBookRestClient_(context_);
        afterInject();
    }

    /**
     * rebind reruns the whole setup, replacing the prefs, both clients and the subscriber object.
     * The new subscriber object is not registered with the bus by this call.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
