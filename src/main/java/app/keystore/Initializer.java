package app.keystore;

/**
 * Setup that the PDF reader asks for before it lays out its controls. The PDF engine's own setup
 * already runs in Global.Init (MainPdfFragment.onCreate), and the callers need nothing more.
 */
public final class Initializer {

    public static void init() {
    }
}
