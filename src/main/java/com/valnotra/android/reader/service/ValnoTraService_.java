/*
 * Builds every helper in onCreate before the base onCreate runs, and offers an intent builder that
 * targets this subclass rather than the base service.
 */
package com.valnotra.android.reader.service;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.BookDownloadHandler_;
import com.valnotra.android.reader.network.BookUploadHandler_;
import com.valnotra.android.reader.network.NetworkRequestHandler_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ValnoTraService_ extends ValnoTraService {

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // Intents name ValnoTraService_, since only this class creates the helpers.
            super(context, ValnoTraService_.class);
        }

    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public final void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        mPrefs = new ValnotraPrefs_(this);
        mRequestHandler = NetworkRequestHandler_.getInstance_(this);
        mDownloadHandler = BookDownloadHandler_.getInstance_(this);
        mUploadHandler = BookUploadHandler_.getInstance_(this);
        // Each helper gets this service as its context. BooksSyncTimer_ therefore keeps it as
        // mContext, because it is a ValnoTraService.
        mSyncTimer = BooksSyncTimer_.getInstance_(this);
    }

}
