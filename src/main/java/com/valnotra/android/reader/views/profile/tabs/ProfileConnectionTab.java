/*
 * Shows and edits the social-network connections and the Kindle e-mail address on the profile
 * screen. initViews attaches one checked-change listener that routes Facebook and Twitter box
 * changes to connect or disconnect handlers. One bindViews overload fills the indicators and the
 * Kindle instruction text from a profile response; the other builds the event-bus subscriber
 * objects and syncs the boxes from preferences and SDK sessions. saveSettings sends the Kindle
 * address through postUserSettingsUpdate, and the waitDialog field is shared between saveSettings,
 * which opens it, and the notification methods, which close it.
 */
package com.valnotra.android.reader.views.profile.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.FacebookLoginSuccessEvent;
import com.valnotra.android.reader.bus.events.TwitterLoginSuccessEvent;
import com.valnotra.android.reader.bus.events.RefreshConnectTabEvent;
import com.valnotra.android.reader.bus.events.ShareFacebookEvent;
import com.valnotra.android.reader.bus.events.ShareTwitterEvent;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.request.profile.ProfileSettingsRequestEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;

import com.squareup.otto.Subscribe;

public class ProfileConnectionTab extends LinearLayout {

    public static final String TAG = ProfileConnectionTab.class.getSimpleName();

    protected CheckBox facebookCheckBox;

    protected CheckBox twitterCheckBox;

    protected GothamFontTextView facebookConnectionIndicator;

    protected GothamFontTextView twitterConnectionIndicator;

    TextView sendToKindleAddSenderEmailStepText;

    GothamFontEdittext kindleMail;

    GothamFontButton saveKindleMail;

    ValnotraPrefs_ prefs;

    ValnotraRestClient restClient;

    /**
     * A single listener serves both boxes and dispatches by comparing the sender with each box
     * field.
     */
    private CheckBox.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Open while a settings save is pending; dismissWaitDialog closes and clears it.
     */
    protected ExtendedWaitDialogWrapper waitDialog;
    /**
     * Hold the Otto subscriber objects created by bindViews(); they stay null until that method
     * runs.
     */
    public Object refreshEventListener;
    public Object socialLoginSuccessEventListener;

    /**
     * Inits view elements.
     */
    protected void initViews() {
        mOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == facebookCheckBox) {
                    onClickFacebookConnect(isChecked);
                } else if (buttonView == twitterCheckBox) {
                    onClickTwitterConnect(isChecked);
                }
            }
        };
        // facebookCheckBox and twitterCheckBox must already be bound here, because they are
        // dereferenced directly.
        facebookCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        twitterCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        if (kindleMail != null) {
            kindleMail.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A back key press on the Kindle field only drops focus: the key-down is
                    // consumed so it goes no further, while the key-up returns false.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        kindleMail.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * On Facebook checkbox click.
     *
     * @param isChecked view checked
     */
    void onClickFacebookConnect(boolean isChecked) {
        if (isChecked) {
            // Checking does not connect here: it posts a share event for another component to
            // handle and resets the box, which the login-success subscriber built in bindViews()
            // sets again on success.
            BusProvider.getInstance().post(new ShareFacebookEvent(null, null));
            facebookCheckBox.setChecked(false);
        } else {
            // Unchecking forgets the stored token and connection flag, then logs out of the
            // Facebook SDK only if it holds a current token; any SDK exception is ignored, so the
            // local disconnect still stands.
            prefs.edit().facebookAccessToken().remove().apply();
            prefs.edit().isConnectedToFacebook().remove().apply();
            try {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * On Twitter checkbox click.
     *
     * @param isChecked view checked
     */
    void onClickTwitterConnect(boolean isChecked) {
        if (isChecked) {
            // Same pattern as Facebook: the box stays reset until a TwitterLoginSuccessEvent
            // arrives.
            BusProvider.getInstance().post(new ShareTwitterEvent(null, null));
            twitterCheckBox.setChecked(false);
        } else {
            // Disconnecting removes the token, secret and flag, then clears the active session
            // before logging out.
            prefs.edit().twitterAccessToken().remove().apply();
            prefs.edit().twitterAccessTokenSecret().remove().apply();
            prefs.edit().isConnectedToTwitter().remove().apply();
            Twitter.getSessionManager().clearActiveSession();
            Twitter.logOut();
        }
    }

    /**
     * Save settings.
     */
    void saveSettings() {
        // Without a network the save is refused with a toast, and no dialog or request is started.
        if (HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {
            ProfileSettingsRequestEntity requestEntity =
                    new ProfileSettingsRequestEntity(
                            ValnotraUtils.getDeviceID(
                                    ValnotraUtils.getActivity(
                                            getContext())),
                            prefs.valnotraAccessToken().get());
            // The Kindle address typed by the user is sent as the kindle name; it is written to
            // prefs only after the server accepts it.
            requestEntity.setKindleName(kindleMail.getText().toString());
            waitDialog = ValnotraUtils.getWaitDialog(
                    ValnotraUtils.getActivity(getContext()),
                    "Requesting\u2026\nPlease wait.",
                    false,
                    1134);
            // The dialog is shown before the request so that one of the notification methods can
            // dismiss it when the update finishes.
            waitDialog.show();
            postUserSettingsUpdate(requestEntity);
        } else {
            Toast.makeText(
                    ValnotraUtils.getActivity(getContext()),
                    "No Internet connection.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Updates user settings data on server.
     *
     * @param requestEntity profile settings data
     */
    void postUserSettingsUpdate(final ProfileSettingsRequestEntity requestEntity) {
        try {
            // The preference is written only after postSettingsUpdate returns, so a failed request
            // leaves the stored Kindle address as it was; either way one notification method runs
            // to close the dialog.
            restClient.postSettingsUpdate(requestEntity);
            prefs.edit().kindleEmailAddress().put(requestEntity.getKindleName()).apply();
            showSuccessfulNotification();
        } catch (Exception e) {
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
        }
    }

    public ProfileConnectionTab(Context context) {
        super(context);
    }

    public ProfileConnectionTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileConnectionTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindViews(ProfileDataResponseEntity response) {
        // A null response leaves all views untouched.
        if (response == null) {
            return;
        }
        // Names default to empty, so a missing Facebook or Twitter block hides its indicator.
        String facebookConnected = "";
        String twitterConnected = "";
        if (response.getFacebookData() != null) {
            facebookConnected = ValnotraUtils.getStringClone(response.getFacebookData().getName());
        }
        if (response.getTwitterData() != null) {
            twitterConnected = ValnotraUtils.getStringClone(response.getTwitterData().getName());
        }

        // An empty name hides the indicator with INVISIBLE, which keeps its layout space; a name
        // such as reader shows "Connected to Facebook as @reader".
        if (facebookConnected.length() == 0) {
            facebookConnectionIndicator.setText("");
            facebookConnectionIndicator.setVisibility(View.INVISIBLE);
        } else {
            facebookConnectionIndicator.setText("Connected to Facebook as @" + facebookConnected);
            facebookConnectionIndicator.setVisibility(View.VISIBLE);
        }

        if (twitterConnected.length() == 0) {
            twitterConnectionIndicator.setText("");
            twitterConnectionIndicator.setVisibility(View.INVISIBLE);
        } else {
            twitterConnectionIndicator.setText("Connected to Twitter as @" + twitterConnected);
            twitterConnectionIndicator.setVisibility(View.VISIBLE);
        }

        // The server-supplied sender address is formatted into the
        // send_to_kindle_add_sender_email_step_message string.
        sendToKindleAddSenderEmailStepText.setText(
                getResources().getString(R.string.send_to_kindle_add_sender_email_step_message,
                        response.getSendToKindleSenderEmail()));
    }

    public void bindViews() {
        // This method only creates the subscriber objects; they receive events only after
        // something registers them with the bus.
        refreshEventListener = new Object() {
            @Subscribe
            public void onRefreshConnectView(RefreshConnectTabEvent refreshConnectTabEvent) {
                refreshView();
            }
        };

        socialLoginSuccessEventListener = new Object() {
            @Subscribe
            public void onFacebookLoginSuccess(FacebookLoginSuccessEvent facebookLoginSuccessEvent) {
                facebookCheckBox.setChecked(true);
            }

            @Subscribe
            public void onTwitterLoginSuccess(TwitterLoginSuccessEvent twitterLoginSuccessEvent) {
                twitterCheckBox.setChecked(true);
            }
        };

        refreshView();
    }

    void refreshView() {
        // Facebook counts as connected only when the stored flag is set and the SDK still has a
        // current access token; either one alone leaves the box unchecked.
        boolean isFacebookLive = AccessToken.getCurrentAccessToken() != null;

        if (prefs.isConnectedToFacebook().get() && isFacebookLive) {
            facebookCheckBox.setChecked(true);
        } else {
            facebookCheckBox.setChecked(false);
        }
        // Twitter likewise needs both an active SDK session and the stored flag.
        if (Twitter.getSessionManager().getActiveSession() != null
                & prefs.isConnectedToTwitter().get()) {
            twitterCheckBox.setChecked(true);
        } else {
            twitterCheckBox.setChecked(false);
        }
        // Restores the Kindle field from the last address saved in prefs.
        kindleMail.setText(prefs.kindleEmailAddress().get());
    }

    /**
     * Shows successful notification.
     */
    void showSuccessfulNotification() {
        // When there is no context or the activity is finishing, both the dialog dismissal and the
        // toast are skipped.
        if (getContext() == null || ValnotraUtils.getActivity(getContext()).isFinishing()) {
            return;
        }

        dismissWaitDialog();
        Toast.makeText(
                ValnotraUtils.getActivity(getContext()),
                "Your profile was successfully saved",
                Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Shows error notification.
     *
     * @param errorMessage message text
     */
    void showErrorNotification(String errorMessage) {
        if (getContext() == null || ValnotraUtils.getActivity(getContext()).isFinishing()) {
            return;
        }
        dismissWaitDialog();
        Toast.makeText(ValnotraUtils.getActivity(getContext()), errorMessage, Toast.LENGTH_SHORT).show();
    }

    protected void dismissWaitDialog() {
        // Clearing the field makes a second call a no-op.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

}
