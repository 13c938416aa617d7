/*
 * Ties the signed-in user kept in Preferences to the database helper, crash reporting and the
 * Zendesk support identity. restoreSession does nothing without a stored user id. Otherwise it
 * opens that user's database and tags crash reports and support requests with the user's id, name
 * and email. clearSession removes tokens and user data and resets both identities.
 */
package app.keystore;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public final class SessionManager {

    public static void restoreSession(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        String userId = preferences.getCurrentUserId();

        if (userId == null) {
            return;
        }

        ValnoTraDBHelper.init(context, userId, true, -1);

        // Restore session
        String deviceId = ValnotraUtils.getDeviceID(context);
        String valnoTraAccessToken = preferences.getValnoTraAccessToken();

        //Crashlytics setting current user
        Crashlytics.setUserIdentifier(userId);

        //Zendesk
        Identity indentity = new AnonymousIdentity.Builder()
                .withNameIdentifier(preferences.getCurrentUserFullName())
                .withEmailIdentifier(preferences.getCurrentUserEmail())
                .build();

        Zendesk.INSTANCE.setIdentity(indentity);
    }

    public static void clearSession(Context context) {
        Preferences preferences = Preferences.getInstance(context);

        // Web session cookies and the Twitter session are cleared only for Twitter sign-ins; other
        // users go straight to removing stored data.
        if(preferences.isTwitterUser()){
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            Twitter.getSessionManager().clearActiveSession();
            Twitter.logOut();
        }
        preferences.removeTokens();
        preferences.removeCurrentUser();
        Crashlytics.setUserIdentifier(null);

        //Zendesk
        Identity indentity = new AnonymousIdentity.Builder().build();

        // An anonymous identity built with no name or email replaces the previous user's details
        // in the support SDK.
        Zendesk.INSTANCE.setIdentity(indentity);


    }

    public static boolean isLoggedIn(Context context) {
        String userId = Preferences.getInstance(context).getCurrentUserId();
        // An empty stored id counts as logged out here, while restoreSession skips only a null id.
        return userId != null && !userId.isEmpty();
    }

}
