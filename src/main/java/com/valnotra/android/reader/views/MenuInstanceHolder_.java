package com.valnotra.android.reader.views;

import android.content.Context;

/**
 * Adds a stored context to MenuInstanceHolder. getInstance_ returns a new instance on every call,
 * and rebind replaces the stored context.
 */
public final class MenuInstanceHolder_ extends MenuInstanceHolder {

    private Context context_;

    private MenuInstanceHolder_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static MenuInstanceHolder_ getInstance_(Context context) {
        return new MenuInstanceHolder_(context);
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
