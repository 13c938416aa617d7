// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import android.graphics.Rect;

public interface SelectionListener {
    void selectionStarted(Highlight highlight, Rect startRect, Rect endRect);

    void selectionChanged(Highlight highlight, Rect startRect, Rect endRect);

    void selectionEnded(Highlight highlight, Rect startRect, Rect endRect);

    void selectionCancelled();
}
