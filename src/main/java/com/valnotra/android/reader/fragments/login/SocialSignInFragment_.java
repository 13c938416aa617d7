/*
 * Gives SocialSignInFragment its layout and views through the AndroidAnnotations view-change
 * notifier. onCreate registers this object with its own notifier. onCreateView inflates
 * fragment_social_login when the parent returns no view, and onViewCreated fires onViewChanged.
 * onViewChanged looks up the two buttons and the switch view, wires the switch click, then calls
 * init(). onDestroyView clears the held views, so lookups return null until a new view is created.
 */
package com.valnotra.android.reader.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valnotra.android.reader.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialSignInFragment_
        extends SocialSignInFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the listener registration lands on this
        // fragment's own notifier; the previous notifier is put back afterwards for any outer
        // caller.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup yields
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class takes precedence over the default layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_social_login, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mFacebookLoginButton = null;
        mTwitterLoginButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // init() calls setOnClickListener on both buttons, so the layout must contain these ids as
        // Button views.
        mFacebookLoginButton = (Button) hasViews.internalFindViewById(R.id.fb_login_button);
        mTwitterLoginButton = (Button) hasViews.internalFindViewById(R.id.tw_login_button);
        View switchToValnotraView = hasViews.internalFindViewById(R.id.signin_switch_to_valnotra);
        // The switch view is optional; without it no switch listener is attached.
        if (switchToValnotraView != null) {
            switchToValnotraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialSignInFragment_.this.onSwitchToValnotraLoginButtonClicked();
                }
            });
        }
        // init() runs last because it needs both button fields already assigned.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SocialSignInFragment> {

        @Override
        public SocialSignInFragment build() {
            SocialSignInFragment_ fragment_ = new SocialSignInFragment_();
            // args holds whatever was put into the builder and becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
