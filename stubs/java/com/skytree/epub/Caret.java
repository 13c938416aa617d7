// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** One end of a selection, handed to HighlightListener.onDrawCaret. */
public class Caret {
    public boolean isFirst;
    public int x;
    public int y;
    public int width;
    public int height;

    public Caret() {
    }
}
