// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** The engine's global switches that the readers read. */
public class Setting {

    /** Readies the engine once per process; the stand-in has nothing to load. */
    public static void prepare() {
    }

    public static boolean isDebug() {
        return false;
    }

    public static String getTag() {
        return "EPUB";
    }
}
