// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** What a control is doing, as StateListener reports it. */
public enum State {
    NORMAL, LOADING, ROTATING, BUSY
}
