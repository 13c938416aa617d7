// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** How a page turn is animated. This stand-in turns pages without animation. */
public enum PageTransition {
    None, Slide, Curl
}
