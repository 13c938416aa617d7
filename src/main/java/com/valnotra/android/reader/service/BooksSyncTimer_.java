/*
 * Builds a BooksSyncTimer bound to a context, fills in its preferences and service reference, then
 * runs afterInject. Each page merge is moved onto the background executor. Every getInstance_ call
 * creates a new instance that registers its own set of listeners on the bus.
 */
package com.valnotra.android.reader.service;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import org.androidannotations.api.BackgroundExecutor;

public final class BooksSyncTimer_ extends BooksSyncTimer {

    private Context context_;

    private BooksSyncTimer_(Context context) {
        context_ = context;
        init_();
    }

    public static BooksSyncTimer_ getInstance_(Context context) {
        return new BooksSyncTimer_(context);
    }

    /**
     * Any Throwable raised during setup, checked or not, leaves through rethrow$ unwrapped.
     * mContext is assigned only when the context is a ValnoTraService.
     */
    private void init_() {
        try {
            mPrefs = new ValnotraPrefs_(context_);
            if (context_ instanceof ValnoTraService) {
                mContext = ((ValnoTraService) context_);
            } else {
                try {
                    Object.class.getMethod("getClass", (Class<?>[]) null).invoke(context_, (Object[]) null);
                } catch (Throwable e) {
                    Throwable originalError = e.getCause();
                    if (originalError != null) {
                        throw originalError;
                    }
                    throw e;
                }
            }
            afterInject();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This repeats the whole setup with the new context, including a fresh afterInject.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    final void handleGetBooksListRequest(final BookshelfEntity[] entities, final int pageRequested) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BooksSyncTimer_.super.handleGetBooksListRequest(entities, pageRequested);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat thrown as T, so the same object is rethrown
        // without being wrapped.
        throw (T) thrown;
    }
}
