package app.keystore;

// One pickable item: its content URI and the size that the presenter checks against the limit
final class BookItem {
    final String id;
    final long cutoffTime;

    BookItem(String id, long cutoffTime) {
        this.id = id;
        this.cutoffTime = cutoffTime;
    }
}
