/*
 * Small working replacement for Conceal's GCM failure (the served Conceal is native-only): raised
 * when a ciphertext's tag does not verify (wrong key or entity, or damaged data).
 */
package com.facebook.crypto.cipher;

import java.io.IOException;

public class NativeGCMCipherException extends IOException {

    public NativeGCMCipherException(String message) {
        super(message);
    }

    public NativeGCMCipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
