/*
 * Small working replacement for Conceal's key chain error (the served Conceal is native-only).
 */
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

    public KeyChainException(String message) {
        super(message);
    }

    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
