// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.util.ArrayList;

/** The table of contents as a flat list in reading order; each entry's depth gives its level. */
public class NavPoints {
    private final ArrayList<NavPoint> list = new ArrayList<NavPoint>();

    void addNavPoint(NavPoint navPoint) {
        list.add(navPoint);
    }

    public NavPoint getNavPoint(int index) {
        return list.get(index);
    }

    public int getSize() {
        return list.size();
    }
}
