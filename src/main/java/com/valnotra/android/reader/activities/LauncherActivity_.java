/*
 * Subclass of LauncherActivity that binds its annotated views and click handlers and offers an
 * intent builder for starting it. In onCreate it makes its own OnViewChangedNotifier current while
 * registering itself, then restores the previous one. Each setContentView override then fires that
 * notifier, which calls onViewChanged to look up views, attach listeners and run initViews.
 * IntentBuilder_ keeps whichever context or fragment it was created from and uses it to start the
 * activity for a result.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LauncherActivity_
    extends LauncherActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity on whichever notifier is current, so this activity's own
        // notifier is made current first. The previous notifier is restored after super.onCreate,
        // leaving the outer one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which is what assigns the view fields and
        // calls initViews; nothing is bound before this line.
        setContentView(R.layout.activity_launcher);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Plain delegate so onViewChanged can look up views through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the layout is set, so bindings and initViews
        // run again for every new content view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LauncherActivity_ .IntentBuilder_ intent(Context context) {
        return new LauncherActivity_ .IntentBuilder_(context);
    }

    public static LauncherActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LauncherActivity_ .IntentBuilder_(fragment);
    }

    public static LauncherActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LauncherActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Four lookups fill the fields; the two views without fields are only used below to attach
        // listeners.
        openBook = ((View) hasViews.internalFindViewById(R.id.launcher_open_book));
        learningHub = ((View) hasViews.internalFindViewById(R.id.launcher_learninghub));
        cheetah = ((View) hasViews.internalFindViewById(R.id.launcher_cheetah));
        signOut = ((View) hasViews.internalFindViewById(R.id.launcher_sign_out));
        View view_launcher_valnotra = ((View) hasViews.internalFindViewById(R.id.launcher_valnotra));
        View view_launcher_other_resources = ((View) hasViews.internalFindViewById(R.id.launcher_other_resources));
        // Each listener is attached only if the id exists in the current layout; a missing view
        // leaves that handler unreachable and its field null.
        if (view_launcher_valnotra!= null) {
            view_launcher_valnotra.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LauncherActivity_.this.clickValnoTra();
                }

            }
            );
        }
        if (signOut!= null) {
            signOut.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LauncherActivity_.this.clickSignOut();
                }

            }
            );
        }
        if (learningHub!= null) {
            learningHub.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LauncherActivity_.this.clickLearningHub();
                }

            }
            );
        }
        if (cheetah!= null) {
            cheetah.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LauncherActivity_.this.clickCheetah();
                }

            }
            );
        }
        if (openBook!= null) {
            openBook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LauncherActivity_.this.clickOpenBook();
                }

            }
            );
        }
        if (view_launcher_other_resources!= null) {
            view_launcher_other_resources.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LauncherActivity_.this.clickOtherResources();
                }

            }
            );
        }
        // Runs last so initViews sees learningHub, cheetah and openBook already assigned.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LauncherActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LauncherActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's hosting activity serves as the context, and the fragment is kept so
            // it starts the activity and receives the result.
            super(fragment.getActivity(), LauncherActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LauncherActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence, then a platform fragment, then an Activity
            // context; the support-fragment call passes no lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context the intent is started without a request
                        // code, so no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
