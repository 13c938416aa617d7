// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** A text-to-speech request for one parallel. This stand-in speaks nothing, so none is made. */
public class SkyUtterance {
    public SkyUtterance() {
    }
}
