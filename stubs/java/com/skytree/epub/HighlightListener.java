// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public interface HighlightListener {
    void onHighlightInserted(Highlight highlight);

    void onHighlightUpdated(Highlight highlight);

    void onHighlightDeleted(Highlight highlight);

    void onHighlightHit(Highlight highlight, int x, int y, Rect startRect, Rect endRect);

    void onNoteIconHit(Highlight highlight);

    /** The stored highlights of a chapter, asked for each time a chapter loads. */
    Highlights getHighlightsForChapter(int chapterIndex);

    Rect getNoteIconRect(int chapterIndex, int highlightIndex);

    Bitmap getNoteIconBitmapForColor(int color, int style);

    void onDrawHighlightRect(Canvas canvas, Highlight highlight, Rect rect);

    void onDrawCaret(Canvas canvas, Caret caret);
}
