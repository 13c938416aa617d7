/*
 * Runs each sign-in path of LoginActivity_ against the stub server: an auth link, Facebook, the
 * additional-info form and Twitter. Tests that need a server reply build ValnoTraService_ so its
 * handlers answer bus requests. Each waits with await until a toast or a fragment change shows the
 * reply was handled, then idles the main looper so the queued UI work runs before the checks.
 * answerFacebookLogin fakes the Facebook SDK's activity result through reflection. After each test
 * the service is destroyed and the session cleared.
 */
package com.valnotra.android.reader.activities;

import static com.valnotra.android.reader.network.SignedInServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.StubServerRule;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.login.AuthenticationTwitterUserRequestEvent;
import com.valnotra.android.reader.fragments.login.SocialSignInFragment_;
import com.valnotra.android.reader.fragments.login.ValnotraAdditionalUserInfo_;
import com.valnotra.android.reader.network.errorhandlers.AuthenticationSocialNetworkUserErrorHandler;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.service.Preferences_;
import com.valnotra.android.reader.service.ValnoTraService_;

import app.keystore.SessionManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in from LoginActivity_: a valnotra://auth link, Facebook, Twitter and the additional-info
 * step. Each of them ends at the main client, whose paths are hidden, so each stops there through
 * the code's own error path.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The rule starts a freshly seeded stub server for each test on the port the app's clients
     * call.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Application app;

    private ServiceController<ValnoTraService_> service;

    @Before
    public void start() {
        // Rebinds the process-wide Preferences to this test's application, so stored values land
        // in it.
        app = RuntimeEnvironment.getApplication();
        ((Preferences_) Preferences.getInstance(app)).rebind(app);
    }

    @After
    public void signOut() {
        // The bus outlives the test: the service's handlers leave it.
        if (service != null) {
            service.destroy();
        }
        SessionManager.clearSession(app);
    }

    /**
     * The condition for await: true once any toast has been shown, which is how the error path
     * shows it has stopped.
     */
    private static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        };
    }

    /**
     * LoginActivity_ on the social sign-in screen, with the service that sends its requests. No screen
     * of the app opens that fragment, so it goes in through the activity's own fragment swap.
     */
    private LoginActivity_ openSocialSignIn() {
        // create() brings up the service whose handlers send sign-in requests; without it,
        // requests posted on the bus would get no reply.
        service = Robolectric.buildService(ValnoTraService_.class).create();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.setCurrentFragmentLogin(new SocialSignInFragment_());
        // Runs the pending fragment transaction, so the social buttons exist for findViewById.
        ShadowLooper.idleMainLooper();
        return login;
    }

    /**
     * Facebook's login activity can't sign anyone in here: it answers with the SDK's own result for
     * the request it was given, as its login activity would.
     */
    private static void answerFacebookLogin(LoginActivity_ login, String fbToken) throws Exception {
        // The Facebook button starts the SDK's login activity for a result. Its recorded request
        // is taken here, and a null would mean the button never started a login.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(started);
        // The SDK keeps its extra keys in private constants of LoginFragment, which are read by
        // reflection so they match the SDK in use.
        Class<?> fragment = Class.forName("com.facebook.login.LoginFragment");
        Bundle extras = started.intent.getBundleExtra(constant(fragment, "REQUEST_KEY"));
        Object request = extras.getParcelable(constant(fragment, "EXTRA_REQUEST"));

        // A token with the app's id and the three permissions the sign-in asks for. The given
        // string picks which stub-server account answers.
        AccessToken token = new AccessToken(fbToken, FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("public_profile", "user_friends", "email"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
        Class<?> codeType = Class.forName("com.facebook.login.LoginClient$Result$Code");
        // LoginClient.Result is built through its non-public constructor, which takes request,
        // code, token and two strings. It is made accessible and called with SUCCESS and two
        // nulls.
        Constructor<?> make = resultType.getDeclaredConstructor(request.getClass(), codeType, AccessToken.class,
                String.class, String.class);
        make.setAccessible(true);
        Object success = Enum.valueOf(codeType.asSubclass(Enum.class), "SUCCESS");
        Object result = make.newInstance(request, success, token, null, null);

        Intent data = new Intent().putExtra(constant(fragment, "RESULT_KEY"), (Parcelable) result);
        // Delivers the result as if the SDK activity had returned OK, which runs the SDK callback
        // and then the app's handler.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, data);
        // Drops the starts recorded so far, so later checks see only what follows the login.
        shadowOf(login).clearNextStartedActivities();
    }

    /**
     * Reads a private static String field by name.
     */
    private static String constant(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void anAuthLinkStopsAtTheMainClientWithItsErrorAndNoSession() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valnotra://auth/abc123"));
        // An ACTION_VIEW intent with an auth link carrying a token makes the activity show a wait
        // dialog while the token is sent.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, link).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(wait);

        // await polls until the error toast appears, which means the reply has been handled.
        await(toastShown());
        ShadowLooper.idleMainLooper();

        // The wait dialog is dismissed on the error path, and no session is stored and no screen
        // opens.
        assertFalse(wait.isShowing());
        assertFalse(SessionManager.isLoggedIn(app));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void onlyAValnotraAuthLinkWithATokenAsksForOne() {
        // Each link lacks something the handler needs: a token, the auth host or the valnotra
        // scheme. None of them may open a wait dialog.
        for (String other : new String[] {"valnotra://auth", "valnotra://book/abc123", "https://auth/abc123"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(other));
            Robolectric.buildActivity(LoginActivity_.class, link).setup();
            // The link itself is the assertion message, naming which one failed.
            assertNull(other, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void facebookSignInReachesTheServerThenStopsAtTheMainClient() throws Exception {
        LoginActivity_ login = openSocialSignIn();
        login.findViewById(R.id.fb_login_button).performClick();
        // The seeded user's Facebook account: the stub server answers with the user's token.
        answerFacebookLogin(login, "fb-ada");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        await(toastShown());
        // Idling lets the dismissal and other queued UI work run before the checks.
        ShadowLooper.idleMainLooper();

        // The server took the token; the profile comes from the main client, so the sign-in stops
        // there: nothing is stored.
        assertEquals(200, AuthenticationSocialNetworkUserErrorHandler.getResponseCode());
        // The error handler recorded the HTTP code, so a 200 shows the server accepted the token
        // before the flow stopped.
        assertFalse(wait.isShowing());
        assertFalse(SessionManager.isLoggedIn(app));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewFacebookAccountAsksForEmailAndBirthdateThenStopsAtTheMainClient() throws Exception {
        LoginActivity_ login = openSocialSignIn();
        login.findViewById(R.id.fb_login_button).performClick();
        // This token has no account on the stub server, so the reply sends the flow to the
        // additional-info form instead of a toast.
        answerFacebookLogin(login, "fb-newcomer");

        // Waits until the container holds the additional-info fragment.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container)
                        instanceof ValnotraAdditionalUserInfo_;
            }
        });
        ShadowLooper.idleMainLooper();
        Fragment info = login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        // Both the email and the birthdate fields show, so the form asks for each of them.
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.additional_email_container).getVisibility());
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.additional_birthdate_container).getVisibility());
        // The first switch to the form shows no toast.
        assertNull(ShadowToast.getLatestToast());

        ((TextView) info.getView().findViewById(R.id.additional_email)).setText("new@example.com");
        ((ValnotraAdditionalUserInfo_) info).onDateSet(null, 2000, 0, 15);
        // The email and a birth date, given to onDateSet with a zero-based month, are set, so the
        // button sends the new-account request and shows the wait dialog.
        info.getView().findViewById(R.id.create_account_button).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // The server makes the account; its profile comes from the main client, where it stops.
        await(toastShown());
        ShadowLooper.idleMainLooper();
        // 201 is the server's created status for the new account.
        assertEquals(201, AuthenticationSocialNetworkUserErrorHandler.getResponseCode());
        assertFalse(wait.isShowing());
        assertFalse(SessionManager.isLoggedIn(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theAdditionalInfoFormsSwitchLinkGoesBackToTheSocialSignIn() throws Exception {
        LoginActivity_ login = openSocialSignIn();
        login.findViewById(R.id.fb_login_button).performClick();
        answerFacebookLogin(login, "fb-newcomer");
        // Waits for the form to replace the social sign-in screen, as in the form test.
        await(() -> login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container)
                instanceof ValnotraAdditionalUserInfo_);
        ShadowLooper.idleMainLooper();

        // The form's switch link must bring the social sign-in fragment back.
        login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container).getView()
                .findViewById(R.id.singup_switch_to_signin).performClick();
        // Runs the fragment transaction the link queued.
        ShadowLooper.idleMainLooper();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container)
                instanceof SocialSignInFragment_);
    }

    @Test
    public void aNewFacebookAccountsReplyWhileStoppedShowsTheAdditionalInfoFormOnReturn() throws Exception {
        // Built by hand instead of with openSocialSignIn, to keep the controller for the lifecycle
        // steps.
        service = Robolectric.buildService(ValnoTraService_.class).create();
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        final LoginActivity_ login = controller.get();
        login.setCurrentFragmentLogin(new SocialSignInFragment_());
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.fb_login_button).performClick();
        answerFacebookLogin(login, "fb-newcomer");
        final Dialog wait = ShadowDialog.getLatestDialog();

        // The user leaves before the server answers; the reply is handled while the activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The wait dialog closing shows that the reply was handled while the activity was stopped.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wait.isShowing();
            }
        });

        // Once the activity is restarted and resumed, the form from the reply must be on screen
        // after the looper runs.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        Fragment info = login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        assertTrue(info instanceof ValnotraAdditionalUserInfo_);
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.additional_email_container).getVisibility());
    }

    @Test
    public void twitterSignsNobodyInAndSendsNothing() {
        // Collects any Twitter request posted on the bus; an empty list shows the button sent
        // none.
        final List<Object> sent = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onRequest(AuthenticationTwitterUserRequestEvent.Request request) {
                sent.add(request);
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            LoginActivity_ login = openSocialSignIn();
            login.findViewById(R.id.tw_login_button).performClick();
            ShadowLooper.idleMainLooper();

            assertTrue(sent.isEmpty());
            // No wait dialog shows either, so the tap starts no sign-in.
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(SessionManager.isLoggedIn(app));
            assertFalse(login.isFinishing());
        } finally {
            // Unregistered in finally, since the bus outlives the test.
            BusProvider.getInstance().unregister(listener);
        }
    }
}
