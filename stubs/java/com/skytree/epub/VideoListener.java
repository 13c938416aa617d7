// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import android.view.View;

public interface VideoListener {
    void onVideoEntersFullScreen(View view);

    void onVideoExitsFromFullScreen();
}
