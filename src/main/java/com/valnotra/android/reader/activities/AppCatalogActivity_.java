/*
 * Subclass of AppCatalogActivity that carries out its annotations: it obtains the adapter,
 * inflates the catalog layout, binds the list view and back button, and then calls init(). During
 * onCreate it swaps in its own view-change notifier so the registration made in init_ lands there.
 * Every setContentView overload fires that notifier, which calls back onViewChanged. The nested
 * IntentBuilder_ builds an intent for this class and starts it from a context, a platform fragment
 * or a support fragment.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.adapters.AppCatalogAdapter_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppCatalogActivity_
    extends AppCatalogActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so registerOnViewChangedListener attaches this activity to
        // onViewChangedNotifier_; the previous notifier is restored before setContentView fires.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers onViewChanged, which binds the fields and runs init(), so
        // the adapter must already be set by this point.
        setContentView(R.layout.activity_app_catalog);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before setContentView so init() sees a non-null adapter.
        listAdapter = AppCatalogAdapter_.getInstance_(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload re-runs onViewChanged, so setting the content again rebinds the views and
        // calls init() again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.app_catalog_list_view));
        View view_app_catalog_back = hasViews.internalFindViewById(R.id.app_catalog_back);
        // A layout without the back control simply gets no click handler.
        if (view_app_catalog_back != null) {
            view_app_catalog_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickBack();
                }

            });
        }
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppCatalogActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), AppCatalogActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppCatalogActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start path precedence: support fragment, then platform fragment, then an Activity
            // context; any other context, such as an application context, starts without a result
            // and requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
