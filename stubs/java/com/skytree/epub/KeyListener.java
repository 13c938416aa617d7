// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** Gives a SkyProvider the key of encrypted book data, and the book it reads. */
public interface KeyListener {
    String getKeyForEncryptedData(String uuid, String contentName, String keyData);

    Book getBook();
}
