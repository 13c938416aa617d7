/*
 * Profile account tab for editing the bio and password, signing out, and showing or adding a
 * payment card. Once its views are bound, initViews wires back-key handling, hides both payment
 * panels and starts a background fetch that reveals one of them on the UI thread. bindViews must
 * be called before saving, because saveAccount reads the full name and email from the entity it
 * stores. Saving validates the password pair, shows a wait dialog, posts in the background, and
 * then dismisses the dialog and shows a toast on the UI thread.
 */
package com.valnotra.android.reader.views.profile.tabs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.dialogs.BankCardInfoDialog;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.request.profile.ProfileDataRequestEntity;
import com.valnotra.android.reader.model.response.payment.PaymentInfoEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.network.ProfileRequestInterceptor;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

public class ProfileAccountTab extends LinearLayout {

    public static final String TAG = ProfileAccountTab.class.getSimpleName();
    @ViewById GothamFontEdittext bioEditText;
    @ViewById GothamFontEdittext oldPasswordEditText;
    @ViewById GothamFontEdittext newPasswordEditText;
    @ViewById GothamFontEdittext confirmPasswordEditText;
    @ViewById GothamFontButton saveButton;
    // Payment info views
    @ViewById LinearLayout noPaymentMethodContainer;
    @ViewById LinearLayout existingPaymentMethodContainer;
    @ViewById GothamFontTextView existingCardNumber;

    /**
     * Set only in bindViews; saveAccount dereferences it, so it throws NullPointerException if
     * bindViews was never called.
     */
    private ProfileDataResponseEntity profileDataResponsEntity;

    @Pref ValnotraPrefs_ prefs;
    @Bean ValnotraRestClient restClient;
    /**
     * Also set only in bindViews; signoutAccount returns without acting while it is null.
     */
    Activity activity;
    protected ExtendedWaitDialogWrapper waitDialog;
    private static final int NETWORKERROR = 1132;

    public ProfileAccountTab(Context context) {
        super(context);
    }

    public ProfileAccountTab(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ProfileAccountTab(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @AfterViews
    protected void initViews() {
        if (bioEditText != null) {
            // Consumes only the back-key down event so that back clears the field's focus instead
            // of reaching the activity. The matching up event returns false and passes through.
            // The next three fields repeat this.
            bioEditText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        bioEditText.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (oldPasswordEditText != null) {
            oldPasswordEditText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        oldPasswordEditText.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (newPasswordEditText != null) {
            newPasswordEditText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        newPasswordEditText.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (confirmPasswordEditText != null) {
            confirmPasswordEditText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        confirmPasswordEditText.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Set initial view states
        noPaymentMethodContainer.setVisibility(View.GONE);
        // Both payment panels start hidden, and the card text shows a loading placeholder until
        // fetchPaymentMethodInfo picks a panel.
        existingPaymentMethodContainer.setVisibility(View.GONE);
        existingCardNumber.setText("Loading\u2026");

        fetchPaymentMethodInfo();
    }

    public void bindViews(final ProfileDataResponseEntity entity, Activity activity) {
        profileDataResponsEntity = entity;
        this.activity = activity;
        bioEditText.setText(profileDataResponsEntity.getBio());
        // Each call appends another ProfileRequestInterceptor to the shared rest template's list,
        // so two calls leave two interceptors.
        restClient.getRestTemplate().getInterceptors().add(new ProfileRequestInterceptor());
    }

    @Click
    void saveAccount() {
        // Two empty fields count as a match, so the request goes out with an empty new password.
        // On a mismatch only the new and confirm fields are cleared and nothing is sent.
        if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            Toast.makeText(ValnotraUtils.getActivity(getContext()), "Passwords doesn't match", Toast.LENGTH_SHORT)
                    .show();
            newPasswordEditText.setText("");
            confirmPasswordEditText.setText("");
        } else {
            if(HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {
                String deviceId = ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext()));
                String accessToken = prefs.valnotraAccessToken().get();
                // Name and email are not editable on this tab; they are copied unchanged from the
                // entity passed to bindViews.
                String fullName = profileDataResponsEntity.getFullName();
                String email = profileDataResponsEntity.getEmail();
                String bio = bioEditText.getText().toString();
                String oldPassword = "";
                if(oldPasswordEditText != null) {
                    oldPassword = oldPasswordEditText.getText().toString();
                }
                String newPassword = newPasswordEditText.getText().toString();
                final ProfileDataRequestEntity postEntity = new ProfileDataRequestEntity(deviceId, accessToken,
                        fullName, email, bio, oldPassword, newPassword);

                waitDialog = ValnotraUtils.getWaitDialog(ValnotraUtils.getActivity(getContext()), "Requesting\u2026\nPlease wait.", false, NETWORKERROR);
                waitDialog.show();
                // Runs off the UI thread; the dialog shown just above is dismissed by whichever
                // notification method it calls back.
                postUserProfileUpdate(postEntity);
            } else {
                Toast.makeText(ValnotraUtils.getActivity(getContext()), "No Internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Click
    void signoutAccount() {
        if (activity == null)
            return;
        ((HomeActivity_) activity).signOutAccount();
    }

    @Background
    void postUserProfileUpdate(ProfileDataRequestEntity postEntity) {
        try {
            // Any exception, whether network or server, is turned into a message by
            // extractRestExceptionInfo and shown as a toast instead of propagating.
            restClient.postProfileUpdate(postEntity);
            showSuccessfulNotification();
        } catch (Exception e) {
            String errorMessage = ValnotraUtils.extractRestExceptionInfo(TAG, e);
            showErrorNotification(errorMessage);
        }
    }

    @UiThread
    void showSuccessfulNotification() {
        // Returning early when the activity is finishing also skips dismissWaitDialog, so the
        // dialog is left to close with the activity.
        if (getContext() == null || (ValnotraUtils.getActivity(getContext()).isFinishing()))
            return;
        dismissWaitDialog();
        Toast.makeText(ValnotraUtils.getActivity(getContext()), "Your profile was successfully updated",
                Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void showErrorNotification(String errMessage) {
        if (getContext() == null || (ValnotraUtils.getActivity(getContext()).isFinishing()))
            return;
        dismissWaitDialog();
        Toast.makeText(ValnotraUtils.getActivity(getContext()), errMessage, Toast.LENGTH_SHORT).show();
    }

    /***
     * Closes the wait dialog if one is shown.
     */
    protected void dismissWaitDialog() {
        if (waitDialog == null)
            return;

        // Clearing the field makes a second call a no-op.
        waitDialog.dismiss();
        waitDialog = null;
    }

    @Click(R.id.profile_add_payment_first)
    void addPaymentNowClicked() {
        Activity activity = ValnotraUtils.getActivity(getContext());
        if(activity == null || activity.isFinishing())
            return;
        // Opens the same card dialog under the same tag as addPaymentClicked. The cast requires
        // the host activity to be HomeActivity_, and any other host throws ClassCastException.
        BankCardInfoDialog.newInstance(null)
                .show(((HomeActivity_) ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(),
                "bank_card_info_dialog");
    }

    @Click(R.id.profile_add_payment)
    void addPaymentClicked() {
        Activity activity = ValnotraUtils.getActivity(getContext());
        if(activity == null || activity.isFinishing())
            return;
        BankCardInfoDialog.newInstance(null)
                .show(((HomeActivity_) ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(),
                "bank_card_info_dialog");
    }

    @Background
    protected void fetchPaymentMethodInfo() {
        try {
            if (HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {
                String deviceId = ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext()));
                String token = prefs.valnotraAccessToken().get();

                final PaymentInfoEntity paymentInfoResponseEntity = restClient.getPaymentInformation(deviceId,
                        token);

                // A null response selects the "add payment" panel, and any non-null entity selects
                // the existing-card panel. Both calls hop to the UI thread.
                if (paymentInfoResponseEntity == null) { // no payment method has been added yet
                    showNoPaymentMethodContainer();
                } else { // payment method has already been added
                    showExistingPaymentMethodContainer(paymentInfoResponseEntity);
                }
            } else {
                // Offline, both panels stay hidden, so the tab shows no payment section at all.
                existingPaymentMethodContainer.setVisibility(View.GONE);
                noPaymentMethodContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The extracted message is discarded, so a failed fetch leaves both panels hidden as
            // initViews set them.
            ValnotraUtils.extractRestExceptionInfo(TAG, e);
        }
    }

    @UiThread
    public void showNoPaymentMethodContainer() {
        existingPaymentMethodContainer.setVisibility(View.GONE);
        noPaymentMethodContainer.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void showExistingPaymentMethodContainer(final PaymentInfoEntity paymentInfoResponseEntity) {
        ValnotraUtils.getActivity(getContext());

        existingPaymentMethodContainer.setVisibility(View.VISIBLE);
        noPaymentMethodContainer.setVisibility(View.GONE);
        // Only the last four digits are shown; for example, "4242" renders as
        // "****-****-****-4242".
        existingCardNumber.setText(String.format("****-****-****-%s", paymentInfoResponseEntity.getCardLast4Digits()));
    }
}
