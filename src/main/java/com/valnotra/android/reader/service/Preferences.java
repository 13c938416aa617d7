/*
 * Guards the preference store with one static lock for user fields, tokens and one-way flags.
 * Writes use apply, so the lock covers queuing the edit, not the disk write. The single instance
 * is created by getInstance(Context) through Preferences_, which fills prefs, and is handed to the
 * application class. getInstance() only returns that instance, so it yields null until the context
 * form has run once.
 */
package com.valnotra.android.reader.service;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.activities.ValnoTraApplication_;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

/**
 * Process-wide wrapper over ValnotraPrefs_. Every read and write holds syncObject.
 */
public class Preferences {
    private static Preferences instance;
    /**
     * The public constructor leaves this null. Only Preferences_.init_() assigns it.
     */
    ValnotraPrefs_ prefs;
    private static final Object syncObject = new Object();

    public Preferences() {
    }

    public static Preferences getInstance() {
        return instance;
    }

    /**
     * Example: the first call with a context builds a Preferences_ and registers it with the
     * application class. Later calls ignore their context and return that same object.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null) {
            instance = Preferences_.getInstance_(context);
            ValnoTraApplication_.setPreferencesInstance(instance);
        }

        return instance;
    }

    public String getCurrentUserId() {
        synchronized (syncObject) {
            return prefs.currentUserId().get();
        }
    }

    public String getCurrentUserFullName() {
        synchronized (syncObject) {
            return prefs.currentUserFullName().get();
        }
    }

    public String getCurrentUserEmail() {
        synchronized (syncObject) {
            return prefs.currentUserEmail().get();
        }
    }

    /**
     * All three user fields go through one editor and one apply, so they are stored together.
     */
    public void setCurrentUser(ProfileDataResponseEntity profile) {
        synchronized (syncObject) {
            prefs.edit().currentUserId().put(profile.getId()).
                    currentUserFullName().put(profile.getFullName())
                    .currentUserEmail().put(profile.getEmail()).apply();
        }
    }

    public void setCurrentUserId(String userID) {
        synchronized (syncObject) {
            prefs.edit().currentUserId().put(userID).apply();
        }
    }

    public String getValnoTraAccessToken() {
        synchronized (syncObject) {
            return prefs.valnotraAccessToken().get();
        }
    }

    public void setValnoTraAccessToken(String token) {
        synchronized (syncObject) {
            prefs.edit().valnotraAccessToken().put(token).apply();
        }
    }

    /**
     * Clears every login token and flag. BooksSyncTimer checks the Twitter and ValnoTra tokens,
     * so after this its sync listeners return early.
     */
    public void removeTokens() {
        synchronized (syncObject) {
            prefs.edit().valnotraAccessToken().remove().twitterAccessToken().remove()
                    .facebookAccessToken().remove().isConnectedToFacebook().remove()
                    .isConnectedToTwitter().remove().isSharedAccount().remove().apply();
        }

        // The Facebook SDK keeps its own session apart from these preferences. It is logged out
        // only when it reports a current token.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public void removeCurrentUser() {
        synchronized (syncObject) {
            prefs.edit().currentUserId().remove().currentUserFullName().remove()
                    .currentUserEmail().remove().apply();
        }
    }

    /**
     * The value is read into a local under the lock and returned after the lock is released.
     */
    public boolean bookKeysOptimized() {
        boolean result = false;
        synchronized (syncObject) {
            result = prefs.bookKeysOptimized().get();
        }
        return result;
    }

    /**
     * This setter and the other flag setters here only ever store true. Of the flags handled in
     * this class, only isSharedAccount is cleared, and only by removeTokens.
     */
    public void setBookKeysOptimized() {
        synchronized (syncObject) {
            prefs.edit().bookKeysOptimized().put(true).apply();
        }
    }

    public boolean isGeneralGuideShown() {
        boolean result = false;
        synchronized (syncObject) {
            result = prefs.generalGuideIsShown().get();
        }
        return result;
    }

    public void setGeneralGuideShown() {
        synchronized (syncObject) {
            prefs.edit().generalGuideIsShown().put(true).apply();
        }
    }

    public boolean isReaderGuideShown() {
        boolean result = false;
        synchronized (syncObject) {
            result = prefs.readerGuideIsShown().get();
        }
        return result;
    }

    public void setReaderGuideShown() {
        synchronized (syncObject) {
            prefs.edit().readerGuideIsShown().put(true).apply();
        }
    }

    public boolean isTwitterUser() {
        synchronized (syncObject) {
            return prefs.isConnectedToTwitter().get();
        }
    }

    public String getFirstInstalledVersion() {
        synchronized (syncObject) {
            return prefs.firstInstalledVersion().get();
        }
    }

    public void setSendToKindleSenderEmail(String email) {
        synchronized (syncObject) {
            prefs.edit().sendToKindleSenderEmail().put(email).apply();
        }
    }

    public String getSendToKindleSenderEmail() {
        synchronized (syncObject) {
            return prefs.sendToKindleSenderEmail().get();
        }
    }

    public boolean isSharedAccount() {
        synchronized (syncObject) {
            return prefs.isSharedAccount().get();
        }
    }

    public void setSharedAccount() {
        synchronized (syncObject) {
            prefs.edit().isSharedAccount().put(true).apply();
        }
    }
}
