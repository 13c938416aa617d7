/*
 * Small working replacement for Conceal's key source (the served Conceal is native-only): the
 * members that the app's key store implements.
 */
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

public interface KeyChain {

    byte[] getCipherKey() throws KeyChainException;

    byte[] getNewIV() throws KeyChainException;
}
