package app.keystore;

/**
 * Anchor for an overlay, at the top or bottom edge of either the Toolbar or the WebView.
 */
public enum OverlayAnchor {

    /**
     * Anchors the overlay at the top of the Toolbar.
     */
    TOP_OF_TOOLBAR,

    /**
     * Anchors the overlay at the bottom of the Toolbar.
     */
    BOTTON_OF_TOOLBAR,

    /**
     * Anchors the overlay at the top of the WebView.
     */
    TOP_OF_WEBVIEW,

    /**
     * Anchors the overlay at the bottom of the WebView.
     */
    BOTTOM_OF_WEBVIEW,
}
