package com.valnotra.android.reader.network.requestlisteners;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class BaseRequestListener_
        extends BaseRequestListener {

    private Context context_;

    private BaseRequestListener_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static BaseRequestListener_ getInstance_(Context context) {
        return new BaseRequestListener_(context);
    }

    /**
     * Runs again on every rebind, replacing prefs and the REST client with ones built from the new
     * Context.
     */
    private void init_() {
        prefs = new ValnotraPrefs_(context_);
        // context is set only for a ValnoTraService. Otherwise it keeps its earlier value, which
        // is null on first construction. A null Context fails the getClass call with a
        // NullPointerException.
        if (context_ instanceof ValnoTraService) {
            context = ((ValnoTraService) context_);
        } else {
            // not bound to a ValnoTraService: context stays unset
            context_.getClass();
        }
        restClient = new ValnotraRestClient_(context_);
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
