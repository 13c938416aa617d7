// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** The host activity's life-cycle step, handed to ReflowableControl.setActivityState. */
public enum SkyActivityState {
    Resumed, Paused, Stopped, Restarted
}
