/*
 * Subclass of PreReaderActivity that sets the prefs field before the superclass onCreate runs and
 * tells view-change listeners whenever a content view is set. During onCreate it makes its own
 * OnViewChangedNotifier the current one, so anything that registers listeners during init_ or
 * super.onCreate attaches to this activity, then puts the previous notifier back. IntentBuilder_
 * and the static intent methods build the intent that opens it, keeping a fragment so a result
 * goes back to that fragment.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.ValnotraPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that injects the preferences before the superclass body runs. It binds no
 * views: PreReaderActivity sets its own layout.
 */
public final class PreReaderActivity_
        extends PreReaderActivity
        implements HasViews {

    /**
     * Gathers listeners registered while onCreate has it installed; each setContentView variant
     * fires it with this activity, which finds views through internalFindViewById.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Builder for intents that open this activity. It remembers the fragment it was created from
     * so a result can be routed back to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, by whichever constructor was used; if
         * both are null, the context alone starts the activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PreReaderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PreReaderActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PreReaderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher order: support fragment, then framework fragment, then an Activity context;
            // the fragment paths deliver the result to that fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // prefs must be set before super.onCreate, which reads it through init.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the earlier notifier back keeps objects created later from registering on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatched type shows up as a ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the layout is attached, so listeners can find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PreReaderActivity_.IntentBuilder_ intent(Context context) {
        return new PreReaderActivity_.IntentBuilder_(context);
    }

    public static PreReaderActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PreReaderActivity_.IntentBuilder_(fragment);
    }

    public static PreReaderActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new PreReaderActivity_.IntentBuilder_(fragmentSupport);
    }

}
