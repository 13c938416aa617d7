/*
 * Routes showWaitDialog, dismissWaitDialog, showMessage and showLongMessage onto the main thread
 * by posting each to UiThreadExecutor with no delay, so they can be called from background
 * threads. It also keeps the root view for internalFindViewById and fires its notifier from
 * onViewCreated, though init_ registers no listener here. Instances come from builder().build().
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseWaitDialogFragment_
    extends BaseWaitDialogFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The notifier is made current only around init_ and super.onCreate and then restored, so
        // registrations made during creation go to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Null for every id before onCreateView or after onDestroyView.
        return view.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores whatever the superclass returns, which may be null; there is no fallback layout
        // here, so lookups then find nothing.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups stop reaching the destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BaseWaitDialogFragment_.FragmentBuilder_ builder() {
        return new BaseWaitDialogFragment_.FragmentBuilder_();
    }

    @Override
    public final void showWaitDialog(final int dialogCode) {
        // The task is posted even when called from the main thread, so the superclass runs later,
        // after messages already queued.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BaseWaitDialogFragment_.super.showWaitDialog(dialogCode);
            }
        }
        , 0L);
    }

    @Override
    public final void dismissWaitDialog() {
        // Deferred too, so the superclass's activity and dialog checks run at execution time
        // rather than at call time.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BaseWaitDialogFragment_.super.dismissWaitDialog();
            }
        }
        , 0L);
    }

    @Override
    public final void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The dismiss inside showMessage runs directly within this posted task, not as a
                // further post.
                BaseWaitDialogFragment_.super.showMessage(message);
            }
        }
        , 0L);
    }

    @Override
    public final void showLongMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BaseWaitDialogFragment_.super.showLongMessage(message);
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BaseWaitDialogFragment_.FragmentBuilder_, BaseWaitDialogFragment>
    {


        @Override
        public BaseWaitDialogFragment build() {
            // Builds this subclass so the posting overrides apply, with the arguments Bundle
            // collected by the builder.
            BaseWaitDialogFragment_ fragment_ = new BaseWaitDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
