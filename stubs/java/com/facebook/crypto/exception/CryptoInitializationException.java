/*
 * Small working replacement for Conceal's initialization error (the served Conceal is
 * native-only): raised when the platform lacks the cipher.
 */
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {

    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
