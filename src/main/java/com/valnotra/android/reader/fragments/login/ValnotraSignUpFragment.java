/*
 * Collects sign-up input, validates it on the main thread, then sends the request and stores the
 * result. The click path is onSignInButtonClicked: it checks every field and the chosen birth
 * date, shows a progress dialog and calls sendAuthRequest. That method blocks on the REST client;
 * ValnotraSignUpFragment_ runs it on a background executor and routes both notification methods
 * back to the UI thread. Both notification methods dismiss the dialog. birthDate is set only by
 * onDateSet and is reused as the picker's starting date.
 */
package com.valnotra.android.reader.fragments.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.activities.LoginActivity_;
import com.valnotra.android.reader.dialogs.SpinnerDatePickerDialog;
import com.valnotra.android.reader.model.request.login.SingupRequestEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.keystore.SessionManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Sign-up form for a Valnotra account: name, email, password entered twice, and birthdate. On
 * success it stores the token and profile, starts the session and opens the home screen.
 */
public class ValnotraSignUpFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = ValnotraSignUpFragment.class.getSimpleName();

    /**
     * The view, client and prefs fields are package-visible and filled from outside this class.
     * The view fields are null until the view is bound and again after it is destroyed.
     */
    ValnotraEditText signUpName;

    ValnotraEditText signUpEmail;

    ValnotraEditText signUpPassword;

    ValnotraEditText signUpPasswordConfirmation;

    ValnotraEditText signUpBirthdate;

    ImageView birthdayQuestionIcon;

    LinearLayout hintBox;

    View hintBoxRemoveTouchView;

    ValnotraRestClient restClient;

    ValnotraPrefs_ prefs;

    /**
     * Created in init(), so the switch handler cannot run before init() has been called.
     */
    private AsynchronousOperationDelayTimer mAsyncTimer;

    /**
     * Null until the user picks a date; sign-up is refused while it is null.
     */
    private Calendar birthDate;
    /**
     * Non-null only between showing the dialog and dismissProgressDialog. It is shared by the
     * click path and both notification methods.
     */
    private ProgressDialog progressDialog = null;

    protected void init() {
        mAsyncTimer = new AsynchronousOperationDelayTimer();
    }

    /**
     * Gated by mAsyncTimer and skipped when the activity is absent or finishing; otherwise it
     * replaces this form with ValnotraSignInFragment_.
     */
    void onSwitchToSocialLoginButtonClicked() {
        if (mAsyncTimer.isIntervalElapsed()) {
            LoginActivity_ loginActivity = (LoginActivity_) getActivity();
            if (loginActivity != null && !loginActivity.isFinishing()) {
                loginActivity.setCurrentFragmentLogin(new ValnotraSignInFragment_());
            }
        }
    }

    protected void onBirthdayClick() {
        showDatePickerDialog();
    }

    protected void onCalendarIconClick() {
        showDatePickerDialog();
    }

    /**
     * Shows the hint box together with the touch view, so the next tap on that view calls
     * removeHintBox, which reverses all three changes.
     */
    protected void onQuestionIconClick() {
        birthdayQuestionIcon.setImageResource(R.drawable.question_icon_active);
        hintBox.setVisibility(View.VISIBLE);
        hintBoxRemoveTouchView.setVisibility(View.VISIBLE);
    }

    protected void removeHintBox() {
        birthdayQuestionIcon.setImageResource(R.drawable.question_icon);
        hintBox.setVisibility(View.GONE);
        hintBoxRemoveTouchView.setVisibility(View.GONE);
    }

    private void showDatePickerDialog() {
        // The picker opens on the previously chosen date, or on today when none has been chosen
        // yet.
        Calendar dateOfBirth = birthDate;
        if (dateOfBirth == null) {
            dateOfBirth = Calendar.getInstance();
        }
        SpinnerDatePickerDialog datePickerDialog = new SpinnerDatePickerDialog();
        datePickerDialog.setOnDateSetListener(this);
        datePickerDialog.setStartDate(dateOfBirth);
        // The dialog goes through the hosting LoginActivity_'s fragment manager, so this works
        // only under that activity.
        datePickerDialog
                .show(((LoginActivity_) ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(), "spinner_date_picker_dialog");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A fresh Calendar keeps the current time of day; only year, zero-based month and day are
        // replaced. For example, 1990, 4, 12 fills the field with the locale's long form of 12 May
        // 1990.
        birthDate = Calendar.getInstance();
        birthDate.set(year, month, day);
        GregorianCalendar cal = (GregorianCalendar) birthDate;
        signUpBirthdate.setText(DateFormat.getDateInstance(DateFormat.LONG).format(cal.getTime()));
    }

    void onSignInButtonClicked() {
        // All five inputs must be present: four non-empty texts and a chosen date. Otherwise one
        // generic toast is shown, without naming the empty field.
        if (signUpName.getText().length() > 0 && signUpEmail.getText().length() > 0 && signUpPassword.getText().length() > 0 &&
                signUpPasswordConfirmation.getText().length() > 0 && birthDate != null) {

            // This is an exact string comparison, so a trailing space makes the two passwords
            // differ.
            if (!signUpPasswordConfirmation.getText().toString().equals(signUpPassword.getText().toString())) {
                showErrorNotification("Password should be the same");
                return;
            }

            String deviceId = ValnotraUtils.getDeviceID(getActivity());
            String name = signUpName.getText().toString();
            String dateOfBirth = ValnotraUtils.dateToServerString(birthDate);
            String email = signUpEmail.getText().toString();
            String password = signUpPassword.getText().toString();

            SingupRequestEntity signupData = new SingupRequestEntity(deviceId, name, dateOfBirth, email, password);
            // The dialog is shown before the network check, so the offline branch has to dismiss
            // it itself.
            progressDialog = ValnotraUtils.getProgressDialog(getActivity());
            progressDialog.show();
            if (HttpUtils.isNetworkAvailable(getActivity())) {
                sendAuthRequest(signupData);
            } else {
                dismissProgressDialog();
                Toast.makeText(getActivity(), "No Internet connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            showErrorNotification("Fields should be not empty");
        }
    }

    /**
     * Runs synchronously: the signup call, then, on success, a profile call with the new token.
     */
    void sendAuthRequest(SingupRequestEntity signupRequestEntity) {
        try {
            TokenResponseEntity token = restClient.authSignupUser(signupRequestEntity);
            // A null token means the server rejected the data. Email and password messages get a
            // prefix; for example, email errors ["is taken"] become "Email is taken". Several
            // messages are joined by newlines, and when there are none the generic message is
            // used.
            if (token.getToken() == null) {
                List<String> errorsList = new ArrayList<String>();
                if (token.getEmailErrors() != null) {
                    for (String error : token.getEmailErrors()) {
                        errorsList.add(String.format("Email %s", error));
                    }
                }
                if (token.getPasswordErrors() != null) {
                    for (String error : token.getPasswordErrors()) {
                        errorsList.add(String.format("Password %s", error));
                    }
                }

                String errorMessage = errorsList.isEmpty() ? "Failed to sign up" : TextUtils.join("\n", errorsList);
                showErrorNotification(errorMessage);
            } else {
                token.getToken();

                // The profile is fetched with the same device id as the signup request, before
                // anything is stored. If this call throws, no token or profile has been saved yet.
                ProfileDataResponseEntity profile = restClient.getProfileData(ValnotraUtils.getDeviceID(getActivity()), token.getToken());
                FragmentActivity context = getActivity();

                Preferences preferences = Preferences.getInstance(context);
                preferences.setValnoTraAccessToken(token.getToken());
                preferences.setCurrentUser(profile);
                // restoreSession is called only after both the token and the profile are saved.
                SessionManager.restoreSession(context);

                showSignInNotification();
            }
        } catch (Exception e) {
            // Any exception, including one from the profile call or the preference writes, ends in
            // the generic failure toast.
            showErrorNotification("Failed to sign up");
        }
    }

    void showSignInNotification() {
        // The guard matters because the background call can finish after the user has left the
        // screen.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dismissProgressDialog();

            FragmentActivity context = getActivity();
            Bundle params = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Logs a sign_up analytics event with an empty parameter bundle.
            mFirebaseAnalytics.logEvent("sign_up", params);

            Toast.makeText(getActivity(), "You have signed up successfully", Toast.LENGTH_SHORT).show();

            // Going to the home activity
            startActivity(new Intent(getActivity(), HomeActivity_.class));
            // Finishing the login activity keeps Back from returning to the sign-up form.
            getActivity().finish();
        }
    }

    void showErrorNotification(String errorMessage) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            dismissProgressDialog();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null-checks and clears the field, so repeated calls from the error and success paths are
     * harmless.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
