// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.util.ArrayList;

/** The highlights of one chapter, as HighlightListener.getHighlightsForChapter hands them over. */
public class Highlights {
    private final ArrayList<Highlight> list = new ArrayList<Highlight>();

    public void addHighlight(Highlight highlight) {
        list.add(highlight);
    }

    public Highlight getHighlight(int index) {
        return list.get(index);
    }

    public int getSize() {
        return list.size();
    }
}
