/*
 * Small working replacement for Conceal's SecureRandom helper (the served Conceal 1.1.3 lacks
 * createLocalSecureRandom): the platform's SecureRandom, seeded by the platform.
 */
package com.facebook.android.crypto.keychain;

import java.security.SecureRandom;

public final class SecureRandomFix {

    private SecureRandomFix() {
    }

    public static SecureRandom createLocalSecureRandom() {
        return new SecureRandom();
    }
}
