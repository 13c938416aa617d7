/*
 * Supplies a Preferences whose store is built from the given context. Each getInstance_ call
 * creates a new object, and rebind swaps the context and rebuilds the store.
 */
package com.valnotra.android.reader.service;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;

public final class Preferences_ extends Preferences {
    private Context context_;

    private Preferences_(Context context) {
        context_ = context;
        init_();
    }

    public static Preferences_ getInstance_(Context context) {
        return new Preferences_(context);
    }

    private void init_() {
        prefs = new ValnotraPrefs_(context_);
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }
}
