/*
 * Builds a BookUploadHandler bound to an Android Context. init_ creates the preferences, keeps the
 * context as mContext when it is a ValnoTraService, creates the REST client, and calls afterInject
 * last so the listeners see all three assigned.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.network.restclients.MyRestClient_;
import com.valnotra.android.reader.service.ValnoTraService;

public final class BookUploadHandler_ extends BookUploadHandler {
    private Context context_;

    private BookUploadHandler_(Context context) {
        this.context_ = context;
        init_();
    }

    /**
     * Each call builds a new handler, and therefore a new thread pool and a new set of registered
     * listeners.
     */
    public static BookUploadHandler_ getInstance_(Context context) {
        return new BookUploadHandler_(context);
    }

    private void init_() {
        mPrefs = new ValnotraPrefs_(context_);
        Context context_0 = context_;
        if (context_0 instanceof ValnoTraService) {
            // mContext is set only when the context is a ValnoTraService. A null context throws
            // NullPointerException at getClass.
            mContext = ((ValnoTraService) context_0);
        } else {
            context_0.getClass();
        }
        myRestClient = new MyRestClient_(context_);
        afterInject();
    }

    /**
     * Reruns all of init_, so afterInject creates and registers three new listener objects and
     * overwrites the fields that held the previous ones.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }
}
