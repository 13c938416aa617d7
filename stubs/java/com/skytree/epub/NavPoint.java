// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** One entry of the book's table of contents. */
public class NavPoint {
    public String text;
    public int depth;
    /** The spine position of the target, or -1 when the target isn't in the spine. */
    public int chapterIndex = -1;

    public NavPoint() {
    }
}
