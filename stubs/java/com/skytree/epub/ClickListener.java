// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

public interface ClickListener {
    void onClick(int x, int y);

    boolean ignoreLink(int x, int y, String href);

    void onLinkClicked(int x, int y, String href);

    void onLinkForLinearNoClicked(int x, int y, String href);

    void onImageClicked(int x, int y, String src);

    void onAudioClicked(int x, int y, String src);

    void onVideoClicked(int x, int y, String src);

    void onIFrameClicked(int x, int y, String src);
}
