// Plain stand-in for the PDF engine (com.radaee), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.radaee.view;

/** One page as the PDF reader view lays it out. */
public class BookfusionPDFVPage {
    private final int pageNo;

    public BookfusionPDFVPage(int pageNo) {
        this.pageNo = pageNo;
    }

    public int GetPageNo() {
        return pageNo;
    }
}
