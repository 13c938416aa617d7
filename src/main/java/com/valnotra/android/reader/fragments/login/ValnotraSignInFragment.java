/*
 * Signs a reader in either with a typed access code or by picking a grade from a dialog. A picked
 * grade first looks for a local book database for that grade; if it holds any books, the user is
 * signed in offline and the launcher opens. Otherwise a code built from the grade is sent the same
 * way as a typed one. sendAuthRequest exchanges the code for a token, fetches the profile, stores
 * both in Preferences and restores the session, then reports the outcome to LoginActivity. A
 * progress dialog is shown before each request and dismissed on failure.
 */
package com.valnotra.android.reader.fragments.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.LauncherActivity_;
import com.valnotra.android.reader.activities.LoginActivity;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.request.login.TokenRequestEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import java.util.List;
import java.util.Locale;

import app.keystore.SessionManager;

@EFragment(R.layout.fragment_app_login)
public class ValnotraSignInFragment extends Fragment {

  /**
   * Set by the static initializer and read only by decode, so both must be assigned before any
   * decode call, including the ones in field initializers or click handlers.
   */
  private static char[] encodedChars;
  private static long decodeKey;

  static {
    initDecoder();
  }

  public static final String TAG =
      ValnotraSignInFragment.class.getSimpleName();

  @ViewById(R.id.sign_in_access_code)
  EditText accessCodeEdit;

  @ViewById(R.id.sign_in_button)
  GothamFontButton signInButton;

  @Pref
  ValnotraPrefs_ prefs;

  @RestService
  ValnotraRestClient restClient;

  private AsynchronousOperationDelayTimer mAsyncTimer;

  /**
   * Builds a single-choice list of grades 1 to 13; the adapter position is zero-based, so tapping
   * the first row calls gradeSignIn(1) and the last calls gradeSignIn(13).
   */
  @Click(R.id.sign_in_select_grade)
  void clickSelectGrade() {
    if (getContext() == null) {
      // return if context not created
      return;
    }
    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
    builderSingle.setTitle(decode('\u0cf7', 12, 178).intern());
    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
        getContext(),
        android.R.layout.select_dialog_singlechoice);

    for (int i = 1; i <= 13; i++) {
      arrayAdapter.add(decode('\u0823', 6, 190).intern() + i);
    }

    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // sign in and show user/book
        gradeSignIn(which + 1);
        dialog.dismiss();
      }
    });

    builderSingle.setNegativeButton(decode('\0', 6, 196).intern(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builderSingle.show();
  }
  /**
   * If the grade's local database holds any books, the user id is stored as "-" plus the grade
   * (grade 3 gives "-3") and the launcher replaces this activity with no network call; an empty
   * database falls through to a server sign-in.
   */
  void gradeSignIn(int grade) {
    if (getActivity() == null) {
      // return if context not created
      return;
    }
    // check if this grade exist
    ValnoTraDBHelper databaseHelper =
        new ValnoTraDBHelper(getActivity(), decode('\0', 1, 202).intern() + grade);
    List<?> books = databaseHelper.getAllBooks();
    // if exist sign in now
    if (books.size() > 0) {
      final FragmentActivity context = getActivity();
      Preferences preferences = Preferences.getInstance(context);
      preferences.setCurrentUserId("-" + grade);
      SessionManager.restoreSession(context);
      // user is sign in now open launcher activity
      getActivity().startActivity(new Intent(getActivity(), LauncherActivity_.class));
      // finish() removes the login activity, so Back from the launcher does not return here.
      getActivity().finish();
      return;
    }
    // The grade is formatted with Locale.US so the code does not vary with the device locale; the
    // request is sent with isShared true so the account is marked shared after success.
    final String accessCode = decode('\0', 5, 203).intern()
        + String.format(Locale.US, decode('\0', 4, 208).intern(), grade)
        + decode('\0', 5, 212).intern();
    if (HttpUtils.isNetworkAvailable(getActivity())) {
      // Kept in a field because the background request dismisses it on failure.
      progressDialog = ValnotraUtils.getProgressDialog(getActivity());
      progressDialog.show();
      // send authorize request with code
      sendAuthRequest(accessCode, true);
    } else {
      Toast.makeText(getActivity(), "No Internet connection.", Toast.LENGTH_SHORT).show();
    }
  }

  @Click(R.id.sign_in_button)
  void onSignInButtonClicked() {
    // Clicks arriving before mAsyncTimer reports its interval elapsed do nothing.
    if (!mAsyncTimer.isIntervalElapsed()) {
      // Ignore click event, user needs to wait
    } else {
      // get user input from edit text field
      // and check if access code field is not empty
      final String accessCode;
      try {
        // The text is read by reflectively invoking a method on the Editable; getCause unwraps the
        // InvocationTargetException so the original exception is rethrown unchanged.
        accessCode = (String) Object.class.getMethod(decode('\u551e', 8, 0).intern())
            .invoke(accessCodeEdit.getText());
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        throw sneakyThrow(cause != null ? cause : e);
      }
      // Only an empty string is rejected; whitespace is not trimmed, so a code of spaces is still
      // sent.
      if (accessCode.length() == 0) {
        showErrorNotification(decode('\ue81f', 26, 8).intern());
        return;
      }

      if (!HttpUtils.isNetworkAvailable(getActivity())) {
        Toast.makeText(getActivity(), "No Internet connection.", Toast.LENGTH_SHORT).show();
        return;
      }
      progressDialog = ValnotraUtils.getProgressDialog(getActivity());
      progressDialog.show();

      // send authorize request with code
      sendAuthRequest(accessCode, false);
    }
  }

  /**
   * Runs on a background thread through the subclass. The REST client methods are found by
   * reflection on restClient's class and invoked with the request entity. A null token counts as a
   * refusal: the dialog is dismissed, the server error is shown and stored tokens are removed. On
   * success the dialog is left for the activity's sign-in flow.
   */
  @Background
  void sendAuthRequest(String accessCode, boolean isShared) {
    // make a token authorization request
    String clientId = accessCode + decode('\0', 21, 34).intern();
    String grantType = decode('\0', 24, 55).intern();
    TokenRequestEntity tokenReqEntity =
        new TokenRequestEntity(ValnotraUtils.getDeviceID(getActivity()), clientId, grantType);
    // Exceptions from either REST call, unwrapped by sneakyThrow, reach the outer catch, which
    // also removes tokens so a failed attempt leaves none stored.
    try {
      TokenResponseEntity tokenResEntity;
      try {
        tokenResEntity = (TokenResponseEntity) Class.forName(decode('\0', 70, 79).intern())
            .getMethod(decode('\0', 8, 149).intern(), TokenRequestEntity.class)
            .invoke(restClient, tokenReqEntity);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        throw sneakyThrow(cause != null ? cause : e);
      }
      if (tokenResEntity.getToken() != null) {
        String tokenType = decode('\uf86a', 7, 157).intern();
        String accessToken = tokenResEntity.getToken();
        String deviceId = ValnotraUtils.getDeviceID(getActivity());
        // make a get profile data request
        ProfileDataResponseEntity profileDataResponseEntity;
        try {
          profileDataResponseEntity = (ProfileDataResponseEntity) Class.forName(decode('\0', 70, 79).intern())
              .getMethod(decode('\0', 14, 164).intern(), String.class, String.class)
              .invoke(restClient, deviceId, accessToken);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          throw sneakyThrow(cause != null ? cause : e);
        }
        // Token and profile are saved before restoreSession, the same order gradeSignIn keeps
        // after setting its user id; the shared flag is set only after the session is restored.
        final FragmentActivity activity = getActivity();
        // set access token and currently logged user
        Preferences preferences = Preferences.getInstance(activity);
        preferences.setValnoTraAccessToken(tokenResEntity.getToken());
        preferences.setCurrentUser(profileDataResponseEntity);
        SessionManager.restoreSession(activity);
        if (isShared) {
          Preferences.getInstance(getActivity()).setSharedAccount();
        }
        // proceed to welcome user screen
        showSignInNotification();
      } else {
        dismissProgressDialog();
        // got error response, show error notification
        showErrorNotification(tokenResEntity.getError());
        Preferences.getInstance(getActivity()).removeTokens();
      }
    } catch (Exception e) {
      // REST client error, show error message and return
      dismissProgressDialog();
      showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
      Preferences.getInstance(getActivity()).removeTokens();
    }
  }

  @UiThread
  void showSignInNotification() {
    // Forwards only while the fragment is attached and the host is not finishing, otherwise the
    // message is dropped; the host must be a LoginActivity or the cast fails.
    if (getActivity() != null && !getActivity().isFinishing()) {
      ((LoginActivity) getActivity()).showSignInNotification();
    }
  }

  @UiThread
  void showErrorNotification(String errorMessage) {
    if (getActivity() != null && !getActivity().isFinishing()) {
      ((LoginActivity) getActivity()).showErrorNotification(errorMessage);
    }
  }

  private void dismissProgressDialog() {
    // The field is nulled after dismissing, so a second call returns here and does nothing.
    if (progressDialog == null) {
      return;
    }
    progressDialog.dismiss();
    progressDialog = null;
  }

  /**
   * Created by the UI-thread handlers before a request and cleared by the request's failure path.
   */
  private ProgressDialog progressDialog;

  @AfterViews
  protected void init() {
    // Runs after views are bound; until then mAsyncTimer is null, so sign-in clicks depend on this
    // having run.
    mAsyncTimer = new AsynchronousOperationDelayTimer();
  }

  // Decodes a string stored in the encoded character table
  private static String decode(char mask, int length, int offset) {
    // Char i is table entry offset+i XORed with i*decodeKey and with mask, with the char cast
    // keeping the low 16 bits; entry offset uses 0*decodeKey, so only the mask applies to it.
    // offset+length must not exceed the table length.
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
    }
    return new String(chars);
  }

  static void initDecoder() {
    // The table length bounds every decode call; the highest used, decode('\0', 5, 212), reads
    // entries 212 to 216, the last five.
    encodedChars = new char[217];
    decodeKey = 991719590133458410L;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased, so the original object is thrown as is; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...) to end a branch.
    throw (T) thrown;
  }
}
