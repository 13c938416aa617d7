/*
 * Builds a DeleteHighlightRequestListener bound to an Android Context. getInstance_ always makes a
 * new object. Its init_ sets prefs, sets the service context when the Context is a
 * ValnoTraService, creates a new rest client, then calls init to create the subscriber.
 */
package com.valnotra.android.reader.network.requestlisteners;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class DeleteHighlightRequestListener_
        extends DeleteHighlightRequestListener {

    private Context context_;

    private DeleteHighlightRequestListener_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static DeleteHighlightRequestListener_ getInstance_(Context context) {
        return new DeleteHighlightRequestListener_(context);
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
        init();
    }

    /**
     * Repeats all of init_ with the new Context, so the listener object is replaced and a
     * subscriber registered before the rebind is no longer the one held.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
