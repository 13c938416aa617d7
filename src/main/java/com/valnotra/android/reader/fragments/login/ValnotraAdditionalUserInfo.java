/*
 * Collects the email and/or birthday that a social sign-in still needs, then passes them with the
 * Facebook or Twitter credentials to the hosting LoginActivity_. The required flags and tokens
 * arrive as fragment arguments, and init shows only the required rows once the views are bound.
 * The birthday comes from a spinner date dialog that calls back onDateSet, which stores the
 * Calendar and shows it as a long-format date. The create-account handler checks the required
 * fields, then sends a Facebook request if fbToken is set, otherwise a Twitter request when both
 * token and secret are set.
 */
package com.valnotra.android.reader.fragments.login;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.LoginActivity_;
import com.valnotra.android.reader.dialogs.SpinnerDatePickerDialog;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Views, prefs, arguments and click handlers are bound by ValnotraAdditionalUserInfo_.
public class ValnotraAdditionalUserInfo extends Fragment
        implements DatePickerDialog.OnDateSetListener {

    public final static String TAG = ValnotraAdditionalUserInfo.class.getSimpleName();

    ValnotraPrefs_ prefs;

    ValnotraEditText additionalEmail;
    RelativeLayout additionalEmailContainer;

    ValnotraEditText additionalBirthdate;
    RelativeLayout additionalBirthdateContainer;

    ImageView birthdayQuestionIcon;

    LinearLayout hintBox;

    View hintBoxRemoveTouchView;

    /**
     * Stays false unless the argument is present, so a missing argument hides the email row and
     * skips it in validation.
     */
    protected boolean emailRequired = false;

    protected boolean birthdayRequired = false;

    /**
     * When non-null, Facebook wins in onCreateAccountButtonClicked and the Twitter values are
     * ignored.
     */
    protected String fbToken = null;

    protected String twToken = null;

    protected String twSecret = null;

    /**
     * Null until the user picks a date; null counts as missing in validation and makes the picker
     * open on today.
     */
    private Calendar birthDate;
    private AsynchronousOperationDelayTimer mAsyncTimer;

    /**
     * Dereferences the view fields, so it may only run after they are bound, which is why it is
     * called at the end of view binding.
     */
    protected void init() {
        mAsyncTimer = new AsynchronousOperationDelayTimer();
        additionalEmailContainer.setVisibility(emailRequired ? View.VISIBLE : View.GONE);
        additionalBirthdateContainer.setVisibility(birthdayRequired ? View.VISIBLE : View.GONE);

        // With the email row gone the hint box would sit too low, so its top margin is replaced by
        // the dimension for the no-email layout.
        if(!emailRequired){
            RelativeLayout.LayoutParams hintBoxParams = (RelativeLayout.LayoutParams)hintBox.getLayoutParams();
            hintBoxParams.setMargins(0, (int)getResources().getDimension(R.dimen.hint_box_additional_user_info_top_margin_no_email_field), 0, 0);
        }
    }

    void onSwitchToSocialLoginButtonClicked() {
        // Ignores the tap while mAsyncTimer reports that its interval has not elapsed.
        if (!mAsyncTimer.isIntervalElapsed())
            return;

        LoginActivity_ login = ((LoginActivity_) getActivity());
        // getActivity() is null once the fragment is detached, and a finishing activity should not
        // get a new fragment.
        if (login == null || login.isFinishing())
            return;

        login.setCurrentFragmentLogin(new SocialSignInFragment_());
    }

    protected void onBirthdayClick() {
        showDatePickerDialog();
    }

    protected void onCalendarIconClick() {
        showDatePickerDialog();
    }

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
        // Reopens the picker on the date chosen earlier, or on today if none was chosen.
        Calendar startCal = this.birthDate;
        if (this.birthDate == null)
            startCal = Calendar.getInstance();
        SpinnerDatePickerDialog datePickerDialog = new SpinnerDatePickerDialog();
        datePickerDialog.setOnDateSetListener(this);
        datePickerDialog.setStartDate(startCal);
        datePickerDialog.show(((LoginActivity_)ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(), "spinner_date_picker_dialog");
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so (1990, 0, 15) gives 15 January 1990;
        // the time of day is left at the current time.
        birthDate = Calendar.getInstance();
        birthDate.set(year, monthOfYear, dayOfMonth);
        GregorianCalendar gc = (GregorianCalendar)birthDate;

        // The LONG style follows the device locale, so US English shows "January 15, 1990".
        DateFormat df = DateFormat.getDateInstance( DateFormat.LONG );
        additionalBirthdate.setText(df.format(gc.getTime()));
    }

    void onCreateAccountButtonClicked() {
        LoginActivity_ login = ((LoginActivity_) getActivity());
        if (login == null || login.isFinishing())
            return;

        // && binds tighter than ||, so this fails when email is required and empty, or when
        // birthday is required and no date was picked; email required with birthday not required
        // and no date passes.
        if (additionalEmail.getText().length() <= 0 && emailRequired || birthDate == null && birthdayRequired) {
            login.showToastMessage("Fields should be not empty");
            return;
        }

        // Fields that are not required are sent as null, even if the user typed into a hidden row.
        String email = null;
        if (emailRequired)
            email = additionalEmail.getText().toString();

        String birthday = null;
        if (birthdayRequired)
            birthday =  ValnotraUtils.dateToServerString(birthDate);

        // With no Facebook token and no complete Twitter pair, the click does nothing after
        // validation passes.
        if (fbToken != null) {
            login.sendFacebookAuthenticationRequest(fbToken, email, birthday);
        } else if (twToken != null && twSecret != null) {
            login.sendTwitterAuthenticationRequest(twToken, twSecret, email, birthday);
        }
    }
}
