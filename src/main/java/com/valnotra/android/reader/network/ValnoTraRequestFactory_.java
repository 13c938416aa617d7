/*
 * Creates request factories that get the 15-second read and connect timeouts from afterinject at
 * construction; rebind stores a new context and applies them again.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

public final class ValnoTraRequestFactory_
    extends ValnoTraRequestFactory
{


    private Context context_;

    private ValnoTraRequestFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static ValnoTraRequestFactory_ getInstance_(Context context) {
        return new ValnoTraRequestFactory_(context);
    }

    private void init_() {
        afterinject();
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
