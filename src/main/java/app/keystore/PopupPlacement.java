package app.keystore;

/**
 * Where a popup sits relative to its anchor view. The LEFT and RIGHT values add horizontal
 * alignment to top or bottom placement.
 */
public enum PopupPlacement {

    /**
     * Places the overlay at the top of the anchor view.
     */
    TOP,

    /**
     * Places the overlay at the bottom of the anchor view.
     */
    BOTTOM,

    /**
     * Places the overlay at the top, aligned left of the anchor view.
     */
    LEFT_TOP,

    /**
     * Places the overlay at the top, aligned right of the anchor view.
     */
    RIGHT_TOP,

    /**
     * Places the overlay at the bottom, aligned left of the anchor view.
     */
    LEFT_BOTTOM,

    /**
     * Places the overlay at the bottom, aligned right of the anchor view.
     */
    RIGHT_BOTTOM,
}
