package app.keystore;

// Selection state of one item, as the presenter's toggle reads and flips it
final class BookToggle {

    static final class ToggleState {
        final BookItem item;
        boolean selected;

        ToggleState(BookItem item, boolean selected) {
            this.item = item;
            this.selected = selected;
        }

        boolean isSelected() {
            return selected;
        }
    }
}
