// Plain stand-in for the PDF engine (com.radaee), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.BookfusionPDFVPage;
import com.skytree.epub.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * The PDF reader view. The stand-in draws no page: it keeps the current page of the open
 * Document, turns pages on taps at the sides and on flings, and reports moves, taps and long
 * presses to its listener. It reads no text from the PDF, so selection and search find nothing.
 */
public class PDFReader extends View {

    public interface PDFReaderListener {
        void OnPageChanged(int pageIndex);

        void OnPageModified(int pageIndex);

        void OnLongPress();

        void OnPDFSingleTapped(float x, float y);

        void OnSelectEnd(String text, float x1, float y1, float x2, float y2);

        void OnPDFSelecting(Canvas canvas, int[] startArea, int[] endArea);

        void OnAnnotClicked(BookfusionPDFVPage page, Page.Annotation annotation);

        void OnOpenURI(String uri);

        void OnOpenJS(String script);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] format, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnZoomStart();

        void OnZoomEnd();
    }

    /** A selected area or annotation: its page, its place on the page and in the view, its text range. */
    public static class SelectionAreaInfo {
        public int pageIndex;
        public float left;
        public float top;
        public float right;
        public float bottom;
        public float viewLeft;
        public float viewTop;
        public float viewRight;
        public float viewBottom;
        public int cmpIndex1;
        public int cmpIndex2;

        public boolean matchesToCustomHighlight(Highlight highlight) {
            return highlight.pageIndex == pageIndex && highlight.startIndex == cmpIndex1 && highlight.endIndex == cmpIndex2;
        }
    }

    private Document document;
    private PDFReaderListener listener;
    private int pageIndex;
    private final ArrayList<Highlight> highlights = new ArrayList<Highlight>();
    private final GestureDetector gestures;

    public PDFReader(Context context) {
        this(context, null);
    }

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (e.getX() < getWidth() / 5f) PDFGotoPage(pageIndex - 1);
                else if (e.getX() > getWidth() * 4 / 5f) PDFGotoPage(pageIndex + 1);
                else if (listener != null) listener.OnPDFSingleTapped(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) listener.OnLongPress();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                PDFGotoPage(pageIndex + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return document != null && gestures.onTouchEvent(event);
    }

    /** Shows the document from its first page; moves are reported once PDFGotoPage is called. */
    public void PDFOpen(Document document, boolean readOnly, PDFReaderListener listener) {
        this.document = document;
        this.listener = listener;
        pageIndex = 0;
        invalidate();
    }

    public void PDFClose() {
        document = null;
    }

    public Document PDFGetDoc() {
        return document;
    }

    public void PDFGotoPage(int page) {
        if (document == null) return;
        int last = Math.max(document.GetPageCount() - 1, 0);
        pageIndex = Math.max(0, Math.min(page, last));
        invalidate();
        if (listener != null) listener.OnPageChanged(pageIndex);
    }

    /** Rotation or resizing: the stand-in has no page layout to redo. */
    public void PDFSetConfigurationChangeFlag() {
    }

    // ---- selection: with no text read from the PDF, nothing is ever selected

    public void PDFSetSelect() {
    }

    public void PDFClearSelection() {
    }

    public SelectionAreaInfo PDFGetSelectionInfo() {
        SelectionAreaInfo info = new SelectionAreaInfo();
        info.pageIndex = pageIndex;
        return info;
    }

    /** Marks the selection up on its page; with nothing selected there is nothing to mark. */
    public void PDFSetSelMarkup(int type) {
    }

    // ---- highlights and annotations

    public void initHighlights(List<? extends Highlight> stored) {
        highlights.clear();
        if (stored != null) highlights.addAll(stored);
    }

    public void PDFRemoveAnnot(Highlight highlight) {
        for (int i = highlights.size() - 1; i >= 0; i--) {
            Highlight h = highlights.get(i);
            if (h == highlight || (h.pageIndex == highlight.pageIndex && h.startIndex == highlight.startIndex && h.endIndex == highlight.endIndex))
                highlights.remove(i);
        }
    }

    public SelectionAreaInfo PDFGetAnnotationInfo(BookfusionPDFVPage page, Page.Annotation annotation) {
        SelectionAreaInfo info = new SelectionAreaInfo();
        info.pageIndex = page != null ? page.GetPageNo() : pageIndex;
        return info;
    }

    /** Follows the clicked annotation; the stand-in reports no annotations, so none is open. */
    public void PDFPerformAnnot() {
    }

    public void PDFEndAnnot() {
    }

    // ---- search: no text is read from the PDF, so nothing is found and the page stays

    public void PDFFindStart(String key, boolean matchCase, boolean wholeWord) {
    }

    public void PDFFind(int direction) {
    }
}
