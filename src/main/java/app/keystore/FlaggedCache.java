/*
 * Maps keys to values and tracks two flags per entry, dropping an entry as soon as both flags have
 * been set on it. put installs a fresh entry with both flags cleared. The flag setters ignore
 * absent keys, and clearFlags resets both flags so the entry survives until both are set again.
 * Nothing here is synchronized.
 */
package app.keystore;

import java.util.HashMap;

public final class FlaggedCache<K, V> {
    private HashMap<K, Entry> entries;

    public FlaggedCache() {
        this.entries = new HashMap<>();
    }

    /**
     * Returns the replaced value, or null if the key was new; the new Entry starts with both flags
     * false even when the key already existed.
     */
    public final V put(K key, V value) {
        Entry old = this.entries.put(key, new Entry(value));
        if (old == null) {
            return null;
        }
        return old.value;
    }

    /**
     * A null result can mean either a missing key or a stored null value; containsKey tells them
     * apart.
     */
    public final V get(K key) {
        Entry entry = this.entries.get(key);
        if (entry == null) {
            return null;
        }
        return entry.value;
    }

    public final boolean containsKey(K key) {
        return this.entries.containsKey(key);
    }

    public final void setFlagOne(K key) {
        if (containsKey(key)) {
            Entry entry = this.entries.get(key);
            entry.flagOne = true;
            // Example: after put(k, v), calling setFlagOne(k) and setFlagTwo(k) in either order
            // removes k, unless clearFlags(k) runs between them.
            if (entry.flagOne && entry.flagTwo) {
                this.entries.remove(key);
            }
        }
    }

    public final void setFlagTwo(K key) {
        if (containsKey(key)) {
            Entry entry = this.entries.get(key);
            entry.flagTwo = true;
            if (entry.flagOne && entry.flagTwo) {
                this.entries.remove(key);
            }
        }
    }

    public final void clearFlags(K key) {
        if (containsKey(key)) {
            Entry entry = this.entries.get(key);
            entry.flagOne = false;
            entry.flagTwo = false;
        }
    }

    public final class Entry {
        protected boolean flagOne = false;
        protected boolean flagTwo = false;
        protected V value;

        @SuppressWarnings("unchecked")
        protected Entry(Object value) {
            this.value = (V) value;
        }
    }
}
