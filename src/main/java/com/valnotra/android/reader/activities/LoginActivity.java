/*
 * Drives sign-in. It shows a sign-in fragment and turns Facebook or Twitter logins into
 * authentication requests posted on a shared event bus. It can also sign in directly from an auth
 * link that carries a token. Bus responses are matched to this activity by sender and funnel into
 * one handler, which opens home, swaps in an extra-details fragment when email or birthdate is
 * missing, or shows the error. Link sign-in makes its two REST calls on a background thread and
 * returns to the UI thread for the toast and navigation, while one wait-dialog field is shown and
 * dismissed around every request.
 */
package com.valnotra.android.reader.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ToastMessageEvent;
import com.valnotra.android.reader.bus.events.requests.GetAppUpdateInformationRequestEvent;
import com.valnotra.android.reader.bus.events.requests.login.AuthenticationFacebookUserRequestEvent;
import com.valnotra.android.reader.bus.events.requests.login.AuthenticationTwitterUserRequestEvent;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.fragments.login.ValnotraAdditionalUserInfo_;
import com.valnotra.android.reader.fragments.login.ValnotraSignInFragment_;
import com.valnotra.android.reader.model.request.login.RequestAuthTokenRequestEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.network.ValnoTraRequestInterceptor;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

import app.keystore.SessionManager;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_login)
public class LoginActivity extends FragmentActivity {

	/**
	 * Used as the tag when requestAuthToken turns a REST exception into message text.
	 */
	public static String TAG = LoginActivity.class.getSimpleName();

	@Pref
	ValnotraPrefs_ prefs;

	/**
	 * Set by the subclass's init_ before onCreate runs, so it exists when initView adds the
	 * interceptor and when requestAuthToken calls it.
	 */
	@RestService
	ValnotraRestClient restClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means the framework restores no fragments,
		// and initView installs a fresh sign-in fragment.
		super.onCreate(null);

		// Large screens may rotate freely; every other screen is locked to portrait.
		if (getResources().getBoolean(R.bool.large_screen)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Must exist before onResume, which calls its onResume, and before the update listener and
		// onPostResume use it.
		getAppUpdateInformationRequest = new GetAppUpdateInformationRequestEvent(null);

		// Every registered subscriber gets each bus response, so a response whose sender is
		// another activity is dropped here. These listeners live from onCreate to onDestroy, so
		// they still receive responses while another screen is in front.
		onAuthenticationFacebookUserResponseListener = new Object() {
			@Subscribe
			public void onAuthenticationFacebookUserResponse(AuthenticationFacebookUserRequestEvent.Response event) {
				if (LoginActivity.this != event.sender) {
					return;
				}
				// Only the Facebook token is passed on, with null Twitter fields, so a details
				// fragment built from this response carries one network's credentials.
				onAuthenticationSocialNetworkUserResponse(event.success, event.birthdateError, event.emailError, event.errorMsg, event.fbToken, null, null);
			}
		};
		onAuthenticationTwitterUserResponseListener = new Object() {
			@Subscribe
			public void onAuthenticationTwitterUserResponse(AuthenticationTwitterUserRequestEvent.Response event) {
				if (LoginActivity.this != event.sender) {
					return;
				}
				// Mirrors the Facebook case: the Facebook token is null and the Twitter token and
				// secret are passed on.
				onAuthenticationSocialNetworkUserResponse(event.success, event.birthdateError, event.emailError, event.errorMsg, null, event.twToken, event.twSecret);
			}
		};

		BusProvider.getInstance().register(onAuthenticationFacebookUserResponseListener);
		BusProvider.getInstance().register(onAuthenticationTwitterUserResponseListener);

		// Runs before the subclass sets the layout, so initView has not run yet; with a stored
		// session this finishes the activity at once.
		maybeRequestAuthToken();
	}

	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(onAuthenticationFacebookUserResponseListener);
		BusProvider.getInstance().unregister(onAuthenticationTwitterUserResponseListener);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new toast listener is made on each start and dropped in onStop, so bus toasts appear
		// only while the activity is visible. The event may arrive on whatever thread posted it,
		// hence runOnUiThread.
		mOnToastMessageEventListener = new Object() {
			@Subscribe
			public void onToastMessageEvent(final ToastMessageEvent event) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastMessage(event.message);
					}
				});
			}
		};
		BusProvider.getInstance().register(mOnToastMessageEventListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering a listener the bus does not hold throws IllegalArgumentException, which is
		// caught here.
		try {
			BusProvider.getInstance().unregister(mOnToastMessageEventListener);
		} catch (IllegalArgumentException ex) {
			ex.getMessage();
		}
	}

	@Override
	public void onBackPressed() {
		((ValnoTraApplication_) getApplication()).putAppQuitTS();
		super.onBackPressed();
	}

	@AfterViews
	void initView() {
		// Facebook results reach this manager through onActivityResult. On success the access
		// token is sent with no email or birthdate.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						sendFacebookAuthenticationRequest(loginResult.getAccessToken().getToken(), null, null);
					}

					@Override
					public void onCancel() {
						showToastMessage("Login Cancel");
					}

					@Override
					public void onError(FacebookException exception) {
						showToastMessage(exception.getMessage());
						exception.getMessage();
					}
				});

		// Nothing happens once finishing. handleResponse must accept the response, and the result
		// must differ from NO_UPDATE_NEEDED, before the update screen opens.
		getAppUpdateInformationResponseListener = new Object() {
			@Subscribe
			public void getAppUpdateInformationResponse(GetAppUpdateInformationRequestEvent.Response response) {
				if (isFinishing()) {
					return;
				}
				if (getAppUpdateInformationRequest.handleResponse(response) && (response != null) &&
						(Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED != response.checkResult)) {
					startAppUpdateActivity(response.checkResult);
				}
			}
		};

		// Every request made through restClient, including the token and profile calls, passes
		// through this interceptor.
		restClient.getRestTemplate().getInterceptors().add(new ValnoTraRequestInterceptor());

		// setCurrentFragmentLogin records the fragment, so the response handler can tell whether
		// the details fragment is already showing.
		Fragment fragment = new ValnotraSignInFragment_();
		setCurrentFragmentLogin(fragment);
	}

	/**
	 * The request carries this activity as sender so the matching listener accepts the reply. The
	 * wait dialog it shows is dismissed by onAuthenticationSocialNetworkUserResponse.
	 */
	public void sendFacebookAuthenticationRequest(String token, String email, String dob) {
		if (HttpUtils.isNetworkAvailable(LoginActivity.this)) {
			BusProvider.getInstance().post(new AuthenticationFacebookUserRequestEvent.Request(LoginActivity.this, token,
					email, dob));
			showWaitDialog(false, 1184, null);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Success logs social_sign_in and replaces this activity with home. A birthdate or email error
	 * shows the details fragment, and any other failure only toasts. The required flags are
	 * captured only on the first such error until resetRequirements: with emailError=true then
	 * birthdateError=true on a retry, the fragment keeps emailRequired=true and
	 * birthdayRequired=false.
	 */
	protected void onAuthenticationSocialNetworkUserResponse(boolean result, boolean birthdateError, boolean emailError, String errorMsg, String fbToken, String twToken, String twSecret) {
		dismissWaitDialog();
		if (result) {
			Bundle bundle = new Bundle();
			FirebaseAnalytics.getInstance(this)
					.logEvent("social_sign_in", bundle);
			showToastMessage("You successfully logged in");
			startActivity(new Intent(LoginActivity.this, HomeActivity_.class));
			finish();
		} else if (birthdateError || emailError) {
			if (additionalRequirementsNeeded) {
				additionalRequirementsNeeded = false;
				this.emailRequired = emailError;
				this.birthdayRequired = birthdateError;
			}
			// The error text is toasted only when the details fragment is already on screen.
			if (currentFragmentLogin instanceof ValnotraAdditionalUserInfo_) {
				showToastMessage(ValnotraUtils.getStringClone(errorMsg));
			}
			// A new details fragment replaces whatever is showing and carries the token pair from
			// this response.
			currentFragmentLogin = ValnotraAdditionalUserInfo_.builder()
					.emailRequired(this.emailRequired)
					.birthdayRequired(this.birthdayRequired)
					.fbToken(fbToken)
					.twToken(twToken)
					.twSecret(twSecret)
					.build();
			// commitAllowingStateLoss lets the swap happen even if the bus reply arrives after the
			// activity's state was saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, currentFragmentLogin).commitAllowingStateLoss();
		} else {
			showToastMessage(ValnotraUtils.getStringClone(errorMsg));
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so only one is held. The cancel listener applies only
	 * to progress-wheel dialogs, and every caller here passes false and null.
	 */
	private void showWaitDialog(boolean isProgressWheel, int messageResourceID, ExtendedWaitDialogWrapper.OnWaitDialogCancelListener cancelListener) {
		if (!isFinishing()) {
			dismissWaitDialog();
			waitDialog = ValnotraUtils.getWaitDialog(this, isProgressWheel, messageResourceID);
			if (isProgressWheel && (cancelListener != null)) {
				waitDialog.setOnCancelListener(cancelListener);
			}
			waitDialog.show();
		}
	}

	/**
	 * Clearing the field makes a repeated dismiss a no-op; while finishing, nothing is touched.
	 */
	private void dismissWaitDialog() {
		if (!isFinishing() && (waitDialog != null)) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes maybeRequestAuthToken and onPostResume read the new intent instead of
		// the launch intent.
		setIntent(intent);
		maybeRequestAuthToken();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Update responses are handled only between onResume and onPause; the request helper's
		// onResume follows registration.
		BusProvider.getInstance().register(getAppUpdateInformationResponseListener);
		getAppUpdateInformationRequest.onResume();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		// Removing the extra before sending makes the update check run once per intent, even when
		// the activity resumes again.
		if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("check_for_update")) {
			getIntent().removeExtra("check_for_update");
			getAppUpdateInformationRequest.sendRequest(new GetAppUpdateInformationRequestEvent.Request(LoginActivity.class));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			BusProvider.getInstance().unregister(getAppUpdateInformationResponseListener);
		} catch (IllegalArgumentException ex) {
			ex.getMessage();
		}
	}

	/**
	 * An optional update opens the update screen over login; REQUIRED_UPDATE also finishes this
	 * activity.
	 */
	@UiThread
	protected void startAppUpdateActivity(Constants.UPDATE_CHECK_RESULT result) {
		Intent intent = new Intent(this, AppUpdateActivity_.class);
		intent.putExtra("update_check_result", result.toString());
		startActivity(intent);
		if (Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE == result) {
			finish();
		}
	}

	/**
	 * Hides the keyboard and replaces the container content with plain commit, so callers must run
	 * before state is saved. The stored reference survives rotation through the subclass's
	 * retained holder.
	 */
	public void setCurrentFragmentLogin(Fragment currentFragmentLogin) {
		this.currentFragmentLogin = currentFragmentLogin;
		ValnotraUtils.hideSoftwareKeyboard(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, currentFragmentLogin).commit();
	}

	// Handles valnotra://auth/<token> links
	@SuppressWarnings("unused")
    void maybeRequestAuthToken() {
        // An existing session always wins: HomeActivity_ opens and any link is ignored. Otherwise
        // only scheme valnotra, host auth and a non-empty path go on to request a token.
        Uri data = null;
        if (getIntent().getData() != null) {
            data = getIntent().getData();
        }
        if (SessionManager.isLoggedIn(this)) {
			// A start with a stored session goes straight home, which checks for an app update once.
			startActivity(new Intent(this, HomeActivity_.class).putExtra("check_for_update", true));
			finish();
			return;
        }
        // A null here is a normal launch with no link, and nothing more is done.
        data = getIntent().getData();
        if (data == null) {
            return;
        }

        if (data.getScheme() != null && data.getScheme().equals("valnotra")) {
            if (data.getHost() != null && data.getHost().equals("auth")) {
                if (data.getPath() == null || data.getPath().isEmpty()) {
                    return;
                }
                // For path "/abc123", substring(1) drops the leading slash and sends "abc123".
                String token = data.getPath().substring(1);
                // The dialog is closed by showSignInNotification, showErrorNotification or the
                // null-token branch of requestAuthToken.
                showWaitDialog(false, 1186, null);
                requestAuthToken(token);
            }
        }
    }

	/**
	 * Dismisses the wait dialog, then shows a long centered toast; the subclass posts this to the
	 * main thread, so the background request may call it.
	 */
	@UiThread
	public void showErrorNotification(String msg) {
		dismissWaitDialog();

		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Ends link sign-in: logs sign_in, then opens the launcher activity, not home, and finishes.
	 */
	@UiThread
	public void showSignInNotification() {
		dismissWaitDialog();
		Bundle bundle = new Bundle();
		FirebaseAnalytics.getInstance(this)
				.logEvent("sign_in", bundle);
		Toast.makeText(this, "You successfully logged in", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, LauncherActivity_.class));
		finish();
	}

	/**
	 * Exchanges the link token and device ID for an access token, then fetches the profile with
	 * it. Token and user are stored and the session restored only after both calls succeed. A null
	 * response or token clears stored tokens, and any exception shows the extracted error and
	 * clears them too.
	 */
	@Background
	void requestAuthToken(String token) {
		try {
			RequestAuthTokenRequestEntity request = new RequestAuthTokenRequestEntity(ValnotraUtils.getDeviceID(this), token);

			TokenResponseEntity tokenResponse = restClient.requestAuthToken(request);
			if (tokenResponse == null || tokenResponse.getToken() == null) {
				dismissWaitDialog();

				Preferences.getInstance(this).removeTokens();
				return;
			}
			ProfileDataResponseEntity response = restClient.getProfileData(ValnotraUtils.getDeviceID(this), tokenResponse.getToken());

			// Stored before restoreSession is called and before the success toast and navigation.
			Preferences.getInstance(this).setValnoTraAccessToken(tokenResponse.getToken());
			Preferences.getInstance(this).setCurrentUser(response);
			SessionManager.restoreSession(this);

			showSignInNotification();
		}
		catch (Exception e) {
			showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
			Preferences.getInstance(this).removeTokens();
		}
	}

	/**
	 * Carried across configuration changes by the subclass's retained holder, so it still names
	 * the showing fragment after rotation.
	 */
	@NonConfigurationInstance
	Fragment currentFragmentLogin;

	/**
	 * An active Twitter session's token is reused directly. Otherwise authorize runs, and its
	 * result comes back through onActivityResult; a failure shows nothing.
	 */
	public void twitterLoginButtonClicked() {
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		if (session == null) {
			twitterAuthClient = new TwitterAuthClient();
			twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> results) {
					TwitterAuthToken token = results.data.getAuthToken();
					sendTwitterAuthenticationRequest(token.token, token.secret, null, null);
				}

				@Override
				public void failure(TwitterException exception) {
					exception.getMessage();
				}
			});
		} else {
			TwitterAuthToken token = session.getAuthToken();
			sendTwitterAuthenticationRequest(token.token, token.secret, null, null);
		}
	}

	public void sendTwitterAuthenticationRequest(String token, String secret, String email, String dob) {
		if (HttpUtils.isNetworkAvailable(LoginActivity.this)) {
			BusProvider.getInstance().post(new AuthenticationTwitterUserRequestEvent.Request(LoginActivity.this, token, secret, email, dob));
			// Same flow as Facebook, but the token and secret are posted and the dialog uses its
			// own message resource.
			showWaitDialog(false, 1185, null);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	public void facebookLoginButtonClicked() {
		// The outcome reaches the callback registered in initView, by way of onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
	}

	@UiThread
	public void showToastMessage(String text) {
		// No toast is made once the activity is finishing.
		if ( ! isFinishing()) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Each SDK client gets every result. The null checks cover results that arrive before
		// initView or before any Twitter login started.
		if (twitterAuthClient != null) {
			twitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
    }

	CallbackManager callbackManager;

	TwitterAuthClient twitterAuthClient;

	/**
	 * While true, the next birthdate or email error may set emailRequired and birthdayRequired.
	 */
	private boolean additionalRequirementsNeeded = true;
	private boolean emailRequired = false;
	private boolean birthdayRequired = false;

	/**
	 * Returns to the starting state, so the next error response sets the required flags afresh.
	 */
	public void resetRequirements() {
		additionalRequirementsNeeded = true;
		emailRequired = false;
		birthdayRequired = false;
	}

	private ExtendedWaitDialogWrapper waitDialog;

	private Object onAuthenticationFacebookUserResponseListener;
	private Object onAuthenticationTwitterUserResponseListener;
	private Object getAppUpdateInformationResponseListener;
	private Object mOnToastMessageEventListener;
	private Object incorrectCredentialsEventListener;

	private GetAppUpdateInformationRequestEvent getAppUpdateInformationRequest;
}
