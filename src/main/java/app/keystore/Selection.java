package app.keystore;

// Callbacks from the item list to the presenter
final class Selection {

    interface SelectionCallbacks {
        void onCameraRequested();

        boolean onToggleSelection(BookToggle.ToggleState state);
    }
}
