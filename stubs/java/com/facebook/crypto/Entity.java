/*
 * Small working replacement for Conceal's entity (the served Conceal is native-only): the name
 * that a ciphertext is bound to, used as the associated data of AES-GCM.
 */
package com.facebook.crypto;

import java.nio.charset.Charset;

public class Entity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    public byte[] getBytes() {
        return name.getBytes(UTF_8);
    }
}
