package com.valnotra.android.reader.fragments.bookshelf;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * The base fragment, which returns the home activity.
 *
 * @param <A> The lowest in hierarchy HomeActivity, from which to return.
 */
public class BaseBookshelfFragment<A> extends Fragment {

    /**
     * Returns the activity as A, or null when detached or finishing. The unchecked cast fails only
     * where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    protected A getHomeActivity() {

        Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing()) {

            return (A) activity;
        }

        return null;
    }

    public boolean checkHomeActivity() {
        return getHomeActivity() != null;
    }
}
