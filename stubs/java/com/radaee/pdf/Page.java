// Plain stand-in for the PDF engine (com.radaee), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.radaee.pdf;

/** A page of a Document; the readers only meet its annotations. */
public class Page {
    /** An annotation on a page: its type (2 a link, 9 a highlight) and its link target. */
    public class Annotation {
        private final int type;
        private final String uri;

        public Annotation(int type, String uri) {
            this.type = type;
            this.uri = uri;
        }

        public int GetType() {
            return type;
        }

        public String GetURI() {
            return uri;
        }
    }
}
