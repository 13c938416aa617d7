/*
 * Shows the social sign-in screen. Taps on the Facebook and Twitter buttons are passed to the
 * hosting LoginActivity_, and a separate switch action replaces this screen with
 * ValnotraSignInFragment_. A subclass assigns both button fields before calling init(), and init()
 * dereferences them, so it must run after view binding. Every handler casts getActivity() to
 * LoginActivity_, so the fragment only works inside that activity.
 */
package com.valnotra.android.reader.fragments.login;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valnotra.android.reader.activities.LoginActivity_;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.HttpUtils;

public class SocialSignInFragment extends Fragment {
    public static String TAG = SocialSignInFragment.class.getSimpleName();

    protected Button mFacebookLoginButton;

    protected Button mTwitterLoginButton;

    private AsynchronousOperationDelayTimer mAsyncTimer = new AsynchronousOperationDelayTimer();

    private View.OnClickListener mOnButtonClickListener;

    /**
     * Builds one listener shared by both buttons and tells them apart by object identity.
     * resetRequirements() runs before either branch. Only the Twitter branch checks connectivity;
     * when offline it shows a toast instead of starting login.
     */
    protected void init() {
        mOnButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LoginActivity_) getActivity()).resetRequirements();

                if (v == mFacebookLoginButton) {
                    ((LoginActivity_) getActivity()).facebookLoginButtonClicked();
                } else if (v == mTwitterLoginButton) {
                    if (HttpUtils.isNetworkAvailable(getActivity()))
                        ((LoginActivity_) getActivity()).twitterLoginButtonClicked();
                    else
                        Toast.makeText(getActivity(), "No Internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        mFacebookLoginButton.setOnClickListener(mOnButtonClickListener);
        mTwitterLoginButton.setOnClickListener(mOnButtonClickListener);
    }

    /**
     * Does nothing unless mAsyncTimer reports its interval as elapsed. It also does nothing when
     * the activity is absent or finishing, so the fragment swap is never attempted on a finishing
     * activity.
     */
    void onSwitchToValnotraLoginButtonClicked() {
        if (mAsyncTimer.isIntervalElapsed()) {
            LoginActivity_ loginActivity = (LoginActivity_) getActivity();
            if (loginActivity != null && !loginActivity.isFinishing()) {
                loginActivity.setCurrentFragmentLogin(new ValnotraSignInFragment_());
            }
        }
    }
}
