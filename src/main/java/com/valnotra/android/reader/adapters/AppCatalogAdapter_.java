/*
 * Creates the catalog adapter for a context: the constructor and rebind both store the context,
 * copy it into the parent's context field and call initAdapter, so each call rebuilds the whole
 * catalog.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;

public final class AppCatalogAdapter_
    extends AppCatalogAdapter
{

    private Context appContext_;

    private AppCatalogAdapter_(Context context) {
        appContext_ = context;
        init_();
    }

    public static AppCatalogAdapter_ getInstance_(Context context) {
        return new AppCatalogAdapter_(context);
    }

    private void init_() {
        context = appContext_;
        initAdapter();
    }

    public final void rebind(Context context) {
        appContext_ = context;
        init_();
    }

}
