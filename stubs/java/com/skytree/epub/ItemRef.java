// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** One spine item of the book: a chapter in reading order. */
public class ItemRef {
    public String idref;
    /** Path of the item inside the book. */
    public String fullPath;
    public String mediaType;

    public ItemRef() {
    }
}
