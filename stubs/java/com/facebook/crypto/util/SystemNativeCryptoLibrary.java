/*
 * Small working replacement for Conceal's native library loader (the served Conceal is
 * native-only). Nothing is loaded: the replacement Crypto works through javax.crypto.
 */
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
