/*
 * Extends LibraryFragment with lifecycle wiring and thread routing. onCreate fills the prefs and
 * restClient fields before the base onCreate runs. onCreateView inflates fragment_library when the
 * base returns no view. onViewCreated fires the view-changed notifier, which calls initItems once
 * the view exists. The dialog, message and tab-switch methods hand their base versions to the UI
 * thread, so worker threads can call them directly. Instances come from builder(), which attaches
 * the builder's arguments.
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryFragment_ extends LibraryFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LibraryFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The fragment's own notifier is made current only while init_ runs, so the
        // registerOnViewChangedListener call inside init_ attaches this fragment to it. The
        // previous notifier is restored right after super.onCreate, which limits the swap to this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before onCreateView has run and again after onDestroyView has cleared
        // contentView_.
        return contentView_ != null ? (T) contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Fragment's default onCreateView returns null, so the library layout is inflated here
        // unless a base override supplies a view. attachToRoot is false because the framework adds
        // the returned view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_library, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        // getActivity is usable here because a fragment's onCreate runs after it is attached to
        // its activity.
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews)
    {
        initItems();
    }

    public void showWaitDialog(final int id)
    {
        // This wrapper and the ones below post with a zero delay, so the base method runs
        // asynchronously on the UI thread rather than inside this call.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                LibraryFragment_.super.showWaitDialog(id);
            }
        }
, 0L);
    }

    public void dismissWaitDialog()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                LibraryFragment_.super.dismissWaitDialog();
            }
        }
, 0L);
    }

    public void showMessage(final String message)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                LibraryFragment_.super.showMessage(message);
            }
        }
, 0L);
    }

    public void showLongMessage(final String message)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                LibraryFragment_.super.showLongMessage(message);
            }
        }
, 0L);
    }

    void switchCurrentTab(final int index)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                LibraryFragment_.super.switchCurrentTab(index);
            }
        }
, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LibraryFragment>
    {

        public LibraryFragment build()
        {
            LibraryFragment_ fragment_ = new LibraryFragment_();
            // args is the Bundle filled through the FragmentBuilder setters, and it becomes the
            // new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_()
        {
        }
    }

}
