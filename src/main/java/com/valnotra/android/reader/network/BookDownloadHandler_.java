/*
 * Wires BookDownloadHandler to an Android Context. It builds the preferences, sets mContext when
 * the context is a ValnoTraService, and only then calls afterInject, so the listeners find mPrefs
 * ready. getInstance_ returns a new instance on each call, and rebind swaps the context and runs
 * the whole initialisation again, afterInject included.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.service.ValnoTraService;

import java.lang.reflect.Method;

public final class BookDownloadHandler_
    extends BookDownloadHandler
{

    private Context context_;

    private BookDownloadHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static BookDownloadHandler_ getInstance_(Context context) {
        return new BookDownloadHandler_(context);
    }

    private void init_() {
        try {
            mPrefs = new ValnotraPrefs_(context_);
            // mContext is set only when the context is a ValnoTraService; with any other context
            // it keeps its current value.
            if (context_ instanceof ValnoTraService) {
                mContext = ((ValnoTraService) context_);
            }else {
                try {
                    Class<?> componentClze = Object.class;
                    Method getComponentMethod = componentClze.getMethod("getClass");
                    getComponentMethod.invoke(context_);
                } catch (Throwable exception) {
                    // A failure inside a reflective call arrives wrapped, so its cause is rethrown
                    // when there is one.
                    Throwable originalCause = exception.getCause();
                    if (originalCause!= null) {
                        throw originalCause;
                    }
                    throw exception;
                }
            }
            afterInject();
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves the constructor or rebind as it is.
            throw rethrow(throwable);
        }
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing at runtime, so the original throwable
        // propagates. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
