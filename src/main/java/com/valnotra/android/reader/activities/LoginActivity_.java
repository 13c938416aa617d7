/*
 * Subclass that sets up LoginActivity: it fills the preference and REST fields before the parent's
 * onCreate, calls initView once a layout is set, and keeps the current login fragment across
 * configuration changes. The UI-thread methods are posted to the main thread and requestAuthToken
 * is moved to a background executor, so bus handlers and the background request can call them from
 * any thread. A static intent builder starts the activity from a context, a framework fragment or
 * a support fragment.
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
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in around init_ and super.onCreate, so listeners registered
        // meanwhile attach to this activity, and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so initView runs after
        // maybeRequestAuthToken, even when that call has already finished the activity.
        setContentView(R.layout.activity_login);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(this);
        // A holder left by the previous instance on rotation brings back the fragment reference.
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances!= null) {
            currentFragmentLogin = nonConfigurationInstances.currentFragmentLogin;
        }
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This is the client that initView adds its interceptor to and that requestAuthToken
        // calls.
        restClient = new ValnotraRestClient_(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so initView runs whichever overload is used.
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public final Object getLastCustomNonConfigurationInstance() {
        // Unwraps the holder, so callers see only what the parent class retained.
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances == null) {
            return null;
        }
        return nonConfigurationInstances.superNonConfigurationInstance;
    }

    @Override
    public final NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        // Wraps the parent's retained object together with currentFragmentLogin, which init_ reads
        // back on the next instance.
        NonConfigurationInstancesHolder holder = new NonConfigurationInstancesHolder();
        Object superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.superNonConfigurationInstance = superNonConfigurationInstance;
        holder.currentFragmentLogin = currentFragmentLogin;
        return holder;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Calls initView whenever the content view changes.
        initView();
    }

    @Override
    protected final void startAppUpdateActivity(final Constants.UPDATE_CHECK_RESULT checkResult) {
        // Handed to UiThreadExecutor with zero delay, so the parent body runs on the main thread
        // even when called from a bus handler.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.startAppUpdateActivity(checkResult);
            }
        }, 0);
    }

    @Override
    public final void showSignInNotification() {
        // Called from the background token request, so navigation and the toast run on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showSignInNotification();
            }
        }, 0);
    }

    @Override
    public final void showErrorNotification(final String msg) {
        // Lets the background request's catch block report an error on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showErrorNotification(msg);
            }
        }, 0);
    }

    @Override
    public final void showToastMessage(final String text) {
        // Bus listeners and SDK callbacks may call this from any thread; the toast is posted to
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showToastMessage(text);
            }
        }, 0);
    }

    @Override
    final void requestAuthToken(final String token) {
        // The token exchange runs on BackgroundExecutor. The parent catches only Exception, so any
        // other Throwable goes to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.requestAuthToken(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds the parent's retained object next to the login fragment, so both survive a
     * configuration change.
     */
    static class NonConfigurationInstancesHolder {

        public android.support.v4.app.Fragment currentFragmentLogin;
        public Object superNonConfigurationInstance;

        private NonConfigurationInstancesHolder() {
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The support fragment is tried first, then the framework fragment, so the result returns
         * to whichever started it. A context that is not an activity cannot receive a result, and
         * the activity is just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
