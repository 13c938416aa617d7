/*
 * Creates ValnotraUploadRequestFactory instances tied to a Context. init_ only calls afterinject,
 * so each instance gets the 30-second timeouts, and rebind applies them again. The stored context
 * is not used by init_.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

public final class ValnotraUploadRequestFactory_ extends ValnotraUploadRequestFactory {
    private Context context_;

    private ValnotraUploadRequestFactory_(Context context) {
        this.context_ = context;
        init_();
    }

    public static ValnotraUploadRequestFactory_ getInstance_(Context context) {
        return new ValnotraUploadRequestFactory_(context);
    }

    private void init_() {
        afterinject();
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }
}
