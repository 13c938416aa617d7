// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.util.ArrayList;

public interface MediaOverlayListener {
    void onParallelStarted(Parallel parallel);

    void onParallelEnded(Parallel parallel);

    void onParallelsEnded();

    ArrayList<Parallel> makeParallelsForTTS(int pageIndex, String text);

    String postProcessText(String text);

    void onSynthesisToFileRequested(SkyUtterance utterance);
}
