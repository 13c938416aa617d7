/*
 * Subclass that connects the annotated fragment to Android: onCreate creates prefs and the REST
 * client, the layout is inflated, and once the view exists its widgets are looked up, click
 * handlers attached and init called. The annotated methods are overridden to run on the right
 * thread, with sendAuthRequest on BackgroundExecutor and both notifications on UiThreadExecutor.
 * builder() returns instances of this subclass, which must be the type used for this wiring to
 * happen.
 */
package com.valnotra.android.reader.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValnotraSignInFragment_
    extends ValnotraSignInFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ registers the listener, then
        // the previous one is restored, so registration lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout itself when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_app_login, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds fields, attaches listeners and calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old view tree go; internalFindViewById returns null
        // until a new view is created.
        contentView_ = null;
        accessCodeEdit = null;
        signInButton = null;
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getActivity());
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        accessCodeEdit = ((EditText) hasViews.internalFindViewById(R.id.sign_in_access_code));
        signInButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.sign_in_button));
        // A view absent from the layout gets no listener instead of causing an error.
        View viewById = hasViews.internalFindViewById(R.id.sign_in_select_grade);
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ValnotraSignInFragment_.this.onSignInButtonClicked();
                }

            });
        }
        if (viewById!= null) {
            viewById.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ValnotraSignInFragment_.this.clickSelectGrade();
                }

            });
        }
        // Runs on every view creation, so each new view gets a fresh mAsyncTimer.
        init();
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ValnotraSignInFragment>
    {


        @Override
        public ValnotraSignInFragment build() {
            ValnotraSignInFragment_ fragment_ = new ValnotraSignInFragment_();
            // Arguments set on the builder reach the fragment here.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    final void showSignInNotification() {
        { // execute now!
            // Queues the superclass method on the UI thread with no delay and returns at once, so
            // background callers do not wait for it.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ValnotraSignInFragment_.super.showSignInNotification();
                }

            }
            , 0L);
            return ;
        }
    }

    @Override
    final void showErrorNotification(final String errorMessage) {
        { // execute now!
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ValnotraSignInFragment_.super.showErrorNotification(errorMessage);

                }

            }
            , 0L);
            return ;
        }
    }

    @Override
    final void sendAuthRequest(final String accessCode, final boolean isShared) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ValnotraSignInFragment_.super.sendAuthRequest(accessCode, isShared);
                } catch (Throwable e) {
                    // Anything escaping the request, including Errors not caught inside it, goes
                    // to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
        return ;
    }

}
