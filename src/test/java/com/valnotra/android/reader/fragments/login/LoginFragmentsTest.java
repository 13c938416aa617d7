/*
 * Drives the sign-in activity under Robolectric and checks what each sign-in or sign-up path
 * leaves behind: dialogs, toasts, the session and whether the activity is finishing. Each test
 * opens a fresh LoginActivity_ through openSignIn. Before each test, start rebinds the preferences
 * to the current application, and after each test, signOut clears the session, so one test's
 * session cannot reach the next. The paths that send a request show a wait dialog, wait for a
 * toast as the sign that the request has returned, and idle the main looper before checking the
 * dialog, so that work queued on the main thread has run.
 */
package com.valnotra.android.reader.fragments.login;

import static com.valnotra.android.reader.network.SignedInServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.LoginActivity_;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.service.Preferences_;

import app.keystore.SessionManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screen's own jobs (access code, grade) and sign-up. The sign-in fragment's names and
 * the main client's paths are hidden, so each job stops at its first hidden string.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentsTest {

    /**
     * Set again before each test in start; signOut uses it to clear the session.
     */
    private Application app;

    @Before
    public void start() {
        // The preferences object comes from getInstance and is rebound to this test's application,
        // so its reads and writes go to the current Robolectric application.
        app = RuntimeEnvironment.getApplication();
        ((Preferences_) Preferences.getInstance(app)).rebind(app);
    }

    @After
    public void signOut() {
        // JUnit runs this after every test, failed ones included, so no test starts signed in
        // because of an earlier one.
        SessionManager.clearSession(app);
    }

    /**
     * The condition passed to await: true once any toast has been shown. The paths under test
     * report the end of their request with a toast.
     */
    private static final Callable<Boolean> TOAST_SHOWN = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return ShadowToast.getLatestToast() != null;
        }
    };

    /**
     * setup() takes the activity through create, start and resume, so the sign-in fragment and its
     * buttons exist when the test looks them up.
     */
    private static LoginActivity_ openSignIn() {
        return Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private static Fragment shown(LoginActivity_ login) {
        // Returns whatever fragment fills the container right now, so after a swap it returns the
        // new fragment.
        return login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    @Test
    public void theAccessCodeSignInStopsAtItsHiddenMethodName() {
        LoginActivity_ login = openSignIn();
        // Reading the typed code already goes through a hidden name, so even an empty code stops
        // there, before the code's own "empty" message: the click rethrows the lookup's failure.
        try {
            login.findViewById(R.id.sign_in_button).performClick();
            fail("the hidden method name was found");
        } catch (Exception e) {
            // Passing e.toString() as the message shows the real exception type if some other
            // exception was thrown.
            assertTrue(e.toString(), e instanceof NoSuchMethodException);
        }
        // With no dialog and no session, the flow stopped before any request began.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SessionManager.isLoggedIn(app));
    }

    @Test
    public void aGradeSignInOffersThirteenGradesThenStopsAtTheHiddenClientName() throws Exception {
        LoginActivity_ login = openSignIn();
        login.findViewById(R.id.sign_in_select_grade).performClick();
        AlertDialog grades = ShadowAlertDialog.getLatestAlertDialog();
        // The grade dialog lists thirteen rows.
        assertEquals(13, grades.getListView().getAdapter().getCount());

        // A grade with no books on the device asks the server for the grade's shared account.
        shadowOf(grades).clickOnItem(2);
        // Picking the third row closes the grade list and opens a wait dialog, which is now the
        // latest dialog.
        assertFalse(grades.isShowing());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // The toast marks the returned request. Idling the main looper afterwards lets the pending
        // UI work close the wait dialog before the test checks it.
        await(TOAST_SHOWN);
        ShadowLooper.idleMainLooper();
        assertFalse(wait.isShowing());
        assertFalse(SessionManager.isLoggedIn(app));
        // The user stays on the sign-in screen: the activity is not finishing and no other
        // activity was started.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpStopsAtTheMainClientWithTheCodesMessage() throws Exception {
        LoginActivity_ login = openSignIn();
        // No screen of the app opens the sign-up form: it goes in through the activity's own swap.
        login.setCurrentFragmentLogin(new ValnotraSignUpFragment_());
        // The swap is a fragment transaction, so the looper must be idled before shown can find
        // the new fragment.
        ShadowLooper.idleMainLooper();
        ValnotraSignUpFragment_ signUp = (ValnotraSignUpFragment_) shown(login);
        fill(signUp, "Grace", "grace@example.com", "secret1", "secret1");
        // Sets the birthdate by calling the date callback directly, because fill does not cover it
        // and the form counts a missing date as an empty field.
        signUp.onDateSet(null, 1990, 4, 1);

        signUp.getView().findViewById(R.id.signup_button).performClick();
        // The click opens the wait dialog before the request returns.
        final Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        await(TOAST_SHOWN);
        ShadowLooper.idleMainLooper();
        // The failure reaches the user only as this toast text.
        assertEquals("Failed to sign up", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        assertFalse(SessionManager.isLoggedIn(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpAsksForEveryFieldAndTheSamePasswordTwiceBeforeSending() {
        LoginActivity_ login = openSignIn();
        login.setCurrentFragmentLogin(new ValnotraSignUpFragment_());
        ShadowLooper.idleMainLooper();
        ValnotraSignUpFragment_ signUp = (ValnotraSignUpFragment_) shown(login);

        // No birthdate chosen yet.
        fill(signUp, "Grace", "grace@example.com", "secret1", "secret1");
        signUp.getView().findViewById(R.id.signup_button).performClick();
        ShadowLooper.idleMainLooper();
        // Validation runs before any request is sent, so the toast is already there after idling
        // and no await is needed.
        assertEquals("Fields should be not empty", ShadowToast.getTextOfLatestToast());

        signUp.onDateSet(null, 1990, 4, 1);
        // The confirmation differs from the password only in letter case, so the comparison is
        // case-sensitive.
        fill(signUp, "Grace", "grace@example.com", "secret1", "Secret1");
        signUp.getView().findViewById(R.id.signup_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Password should be the same", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened a wait dialog, which shows that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sets the four text fields by id. The birthdate is not among them and must be set with
     * onDateSet.
     */
    private static void fill(Fragment signUp, String name, String email, String password, String again) {
        ((TextView) signUp.getView().findViewById(R.id.signup_name)).setText(name);
        ((TextView) signUp.getView().findViewById(R.id.signup_email)).setText(email);
        ((TextView) signUp.getView().findViewById(R.id.signup_pass)).setText(password);
        ((TextView) signUp.getView().findViewById(R.id.signup_pass_confirmation)).setText(again);
    }
}
