/*
 * Supplies per-book cipher keys and IVs to a Conceal KeyChain user, keeping each book's key in a
 * private SharedPreferences file under the book ID, with a second entry (the ID plus a fixed
 * suffix) holding the Base64 IV used to wrap that key through NativeWrapper. getCipherKey loads or
 * creates the key once and caches it, and createKey and importWrappedKey write new entries. The
 * static helpers read the same entries to check expiry, re-encrypt records that decrypt mode 1
 * cannot read but mode 0 can, rewrite the expiry or delete a key. Stored records hold 16 bytes, or
 * 40 bytes when bytes 16..39 carry a 24-byte expiry text.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.NativeWrapper;
import com.crashlytics.android.Crashlytics;
import com.facebook.android.crypto.keychain.SecureRandomFix;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class BookKeyStore implements KeyChain {

    /**
     * Static, so every instance and every static helper shares one monitor, and the preference
     * reads and edits made under it do not interleave with each other.
     */
    private static final Object lock = new Object();
    private final SharedPreferences prefs;
    private final SecureRandom random;
    private boolean keyLoaded;
    /**
     * Valid only once keyLoaded is true. getCipherKey hands out this same array each time, so a
     * caller that changes it changes what later calls return.
     */
    private byte[] cachedKey;
    private BookshelfEntity book;
    /**
     * The key name comes from book when it is set, otherwise from bookId. The second constructor
     * leaves bookId at 0.
     */
    private int bookId;
    /**
     * When true, loadOrCreateKey ignores any stored key and creates a new one on the first load,
     * and that new key is still written to preferences.
     */
    private boolean ephemeral = false;

    public BookKeyStore(Context context, int bookId) {
        // This constructor leaves book null, so keys created through it get no expiry bytes.
        prefs = context.getSharedPreferences(decodeString('\u0ce3', 6, 0).intern(), Context.MODE_PRIVATE);
        random = new SecureRandom();
        book = null;
        this.bookId = bookId;
    }

    public BookKeyStore(Context context, BookshelfEntity book, boolean onlineMode) {
        prefs = context.getSharedPreferences(decodeString('\u0ce3', 6, 0).intern(), Context.MODE_PRIVATE);
        // This constructor sets book, so getCipherKey creates keys with the 24 expiry bytes
        // appended.
        random = SecureRandomFix.createLocalSecureRandom();
        this.book = book;
        ephemeral = onlineMode;
    }

    @Override
    public synchronized byte[] getCipherKey() throws KeyChainException {
        if (!keyLoaded) {
            // With a book, withExpiry is true. In every case the value returned to the caller has
            // been cut to 16 bytes.
            int bid = book != null ? book.getBookID() : bookId;
            String name = String.valueOf(bid);
            cachedKey = loadOrCreateKey(name, book != null);
        }
        // Reached only if loading did not throw. After a KeyChainException the flag stays false,
        // so the next call tries again.
        keyLoaded = true;
        return cachedKey;
    }

    @Override
    public byte[] getNewIV() throws KeyChainException {
        // A new 12-byte random IV on every call. Nothing is cached, so two calls never share an
        // array.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        return iv;
    }

    private byte[] newRandomBytes() throws KeyChainException {
        // These 16 random bytes serve as the IV when a stored key is wrapped with
        // NativeWrapper.encrypt, and they are saved beside it in Base64.
        byte[] random = new byte[16];
        this.random.nextBytes(random);
        return random;
    }

    // Reads the stored key for the given name (or creates one) and returns its first 16 bytes.
    private byte[] loadOrCreateKey(String name, boolean withExpiry) throws KeyChainException {
        // A null keyText here means either no stored entry or ephemeral mode. Both lead to a newly
        // created key.
        String keyText = ephemeral ? null : prefs.getString(name, null);
        byte[] keyBytes;
        if (keyText == null) {
            // createKey returns the unwrapped buffer (16 or 40 bytes), so this path needs no
            // decrypt. The IV read next is the one createKey has just stored.
            keyBytes = createKey(name, withExpiry);
        } else {
            keyBytes = base64ToBytes(keyText);
        }
        // The IV entry is read on both paths but used only to unwrap an existing stored key.
        String ivText = prefs.getString(name + decodeString('\0', 3, 6).intern(), null);
        if (keyText != null) {
            if (keyBytes != null) {
                byte[] decodedIv = base64ToBytes(ivText);
                // Mode 1 unwraps with the saved IV. The copy below needs at least 16 bytes, so a
                // null or shorter result ends in an exception from System.arraycopy.
                keyBytes = NativeWrapper.getInstance().decrypt(keyBytes, decodedIv, 1);
            }
        }
        decodeString('\u8b6d', 6, 9).intern();
        decodeString('\uf0c4', 4, 15).intern();
        decodeString('\uf0c4', 4, 15).intern();
        NativeWrapper.bytesToHex(base64ToBytes(ivText));
        decodeString('\0', 24, 19).intern();
        base64ToBytes(keyText);
        decodeString('\0', 12, 43).intern();
        NativeWrapper.bytesToHex(keyBytes);
        // Keeps bytes 0..15 only. For example, a 40-byte record with expiry text becomes a bare
        // 16-byte key.
        byte[] truncatedKey = new byte[16];
        System.arraycopy(keyBytes, 0, truncatedKey, 0, 16);
        decodeString('\0', 5, 55).intern();
        NativeWrapper.bytesToHex(truncatedKey);
        return truncatedKey;
    }

    /**
     * The parameter is the Base64 of a raw key. It is wrapped under a fresh 16-byte IV and stored
     * under bookId, so with the second constructor it lands under "0". It does not reset
     * cachedKey, so an instance that has already returned a key keeps returning the old one.
     */
    public void importWrappedKey(String keyName) throws KeyChainException {
        String name = String.valueOf(bookId);
        byte[] buffer = Base64.decode(keyName, Base64.DEFAULT);
        byte[] random = newRandomBytes();
        synchronized (lock) {
            SharedPreferences.Editor edit = prefs.edit();
            String ivText = Base64.encodeToString(random, Base64.DEFAULT);
            byte[] encrypted = NativeWrapper.getInstance().encrypt(buffer, random);
            String keyText = null;
            // If encrypt returns null, keyText stays null, and putString with null removes the key
            // entry while the IV entry is still written.
            if (encrypted != null) {
                keyText = Base64.encodeToString(encrypted, Base64.DEFAULT);
            }
            edit.putString(name, keyText);
            edit.putString(name + decodeString('\0', 3, 6).intern(), ivText);
            // commit writes synchronously while the lock is held, so a reader that takes the lock
            // afterwards sees both entries.
            edit.commit();
            decodeString('\u8b6d', 6, 9).intern();
            decodeString('\uf0c4', 4, 15).intern();
            decodeString('\uf0c4', 4, 15).intern();
            NativeWrapper.bytesToHex(base64ToBytes(ivText));
            decodeString('\0', 24, 19).intern();
            base64ToBytes(keyText);
            decodeString('\0', 12, 43).intern();
            NativeWrapper.bytesToHex(buffer);
        }
    }

    // Creates a random key; with an expiry, the book's expiry date is stored in bytes 16..39.
    private byte[] createKey(String name, boolean withExpiry) throws KeyChainException {
        decodeString('\u3302', 20, 60).intern();
        decodeString('\0', 1, 80).intern();
        // 16 bytes of key, plus 24 for the expiry text when withExpiry is set.
        byte[] keyBuf = new byte[withExpiry ? 16 + 24 : 16];
        byte[] random = newRandomBytes();
        // The whole buffer is filled from the instance's SecureRandom. With an expiry, bytes
        // 16..39 are then overwritten, so only bytes 0..15 stay random.
        this.random.nextBytes(keyBuf);
        if (withExpiry) {
            try {
                String ba = new String(decodeString('\0', 24, 81).intern());
                // Falls back to a fixed default text when there is no book or no expiry value.
                String expiresAt = (book != null && book.getExpiresAt() != null) ? book.getExpiresAt() : ba;
                // Exactly 24 encoded bytes are copied: longer text is cut off, and shorter text
                // throws IndexOutOfBoundsException, which this catch does not handle.
                System.arraycopy(expiresAt.getBytes(decodeString('\0', 5, 105).intern()), 0, keyBuf, 16, 24);
                decodeString('\ub616', 24, 110).intern();
                decodeString('\ub8ab', 1, 134).intern();
            } catch (UnsupportedEncodingException e) {
                // Ignored
                decodeString('\0', 11, 135).intern();
                e.getMessage();
            }
        }
        synchronized (lock) {
            String ivText;
            SharedPreferences.Editor edit = prefs.edit();
            ivText = Base64.encodeToString(random, Base64.DEFAULT);
            // The full buffer, expiry included, is wrapped, so decrypting the stored record gives
            // all 40 bytes back, and isKeyStale depends on that.
            byte[] base64Packet = NativeWrapper.getInstance().encrypt(keyBuf, random);
            edit.putString(name, base64Packet == null ? null : Base64.encodeToString(base64Packet, Base64.DEFAULT));
            edit.putString(name + decodeString('\0', 3, 6).intern(), ivText);
            edit.commit();
            // Returns the unwrapped buffer, not the stored record. loadOrCreateKey trims it to 16
            // bytes.
            return keyBuf;
        }
    }

    /**
     * A null input gives null instead of throwing, so a missing preference flows through as null.
     */
    private static byte[] base64ToBytes(String s) {
        byte[] b = null;
        if (s != null) {
            b = Base64.decode(s, Base64.DEFAULT);
        }
        return b;
    }

    /**
     * Returns true only when the stored record decrypts to exactly 40 bytes and its parsed expiry
     * is earlier than ts, compared as milliseconds against Date.getTime. For example, an expiry of
     * 1000 ms with ts 2000 gives true. A missing IV, a 16-byte record, an unparsable date or any
     * Throwable gives false.
     */
    public static boolean isKeyStale(Context context, BookshelfEntity book, long ts) {
        try {
            String keyText;
            String ivText;
            synchronized (lock) {
                SharedPreferences prefs = context.getSharedPreferences(decodeString('\u0ce3', 6, 0).intern(), Context.MODE_PRIVATE);
                decodeString('\uc528', 30, 146).intern();
                book.getBookID();
                keyText = prefs.getString(String.valueOf(book.getBookID()), null);
                decodeString('\0', 20, 176).intern();
                ivText = prefs.getString(String.valueOf(book.getBookID()) + decodeString('\0', 3, 6).intern(), null);
            }
            if (ivText != null) {
                decodeString('\uc2a5', 19, 196).intern();
                base64ToBytes(ivText);
                // With the key entry missing, null bytes go to decrypt. A null result makes the
                // length check throw, which the outer catch turns into false.
                byte[] keyBuf = NativeWrapper.getInstance().decrypt(base64ToBytes(keyText), base64ToBytes(ivText), 1);
                decodeString('\u60ad', 22, 215).intern();
                if (40 == keyBuf.length) {
                    byte[] expireBuf = new byte[24];
                    System.arraycopy(keyBuf, 16, expireBuf, 0, 24);
                    // The 24 bytes become a String in the platform default charset and are then
                    // parsed with a US-locale pattern.
                    Date expired = ValnotraUtils.parseDateStringToDate(new String(expireBuf), new SimpleDateFormat(decodeString('\0', 28, 237).intern(), Locale.US));
                    if (expired == null) {
                        return false;
                    }
                    decodeString('\0', 28, 265).intern();
                    decodeString('\ub8ab', 1, 134).intern();
                    if (expired.getTime() < ts) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            // Ignored
            decodeString('\uc746', 33, 293).intern();
            e.getMessage();
            return false;
        }
    }

    /**
     * For each encrypted book known to the database, reads its stored entry. Missing entries are
     * reported to Crashlytics. A record that mode 1 cannot read but mode 0 can is re-encrypted and
     * written back. A failure for one book is logged and the loop goes on to the next.
     */
    public static void optimizeStoredKeys(Context context) {
        decodeString('\0', 26, 326).intern();
        ArrayList<BookshelfEntity> books = ValnoTraDBHelper.getInstance().getAllEncryptedBooks();
        int count = books.size();
        for (int i = 0; i < count; i++) {
            BookshelfEntity book = books.get(i);
            String bid = String.valueOf(book.getBookID());
            try {
                SharedPreferences prefs;
                String ivText;
                String keyText;

                synchronized (lock) {
                    prefs = context.getSharedPreferences(decodeString('\u0ce3', 6, 0).intern(), Context.MODE_PRIVATE);
                    decodeString('\0', 33, 352).intern();
                    decodeString('\0', 1, 80).intern();
                    book.getBookTitle();
                    keyText = prefs.getString(bid, null);
                    decodeString('\0', 20, 176).intern();
                    ivText = prefs.getString(bid + decodeString('\0', 3, 6).intern(), null);
                    decodeString('\uc2a5', 19, 196).intern();
                }
                // A record missing either entry is only reported and left as it is.
                if (ivText == null || keyText == null) {
                    String message = decodeString('\0', 36, 385).intern() + book.toString();
                    try {
                        Crashlytics.setInt("wait_dialog_code", 0);
                        Crashlytics.logException(new Exception(message));
                    } catch (Throwable e) {
                        // Ignored
                        e.getMessage();
                    }
                } else {
                    // A non-null result means the record is already readable by mode 1, so nothing
                    // is written.
                    byte[] keyBuf = NativeWrapper.getInstance().decrypt(base64ToBytes(keyText), base64ToBytes(ivText), 1);
                    decodeString('\uf150', 19, 421).intern();
                    if (keyBuf == null) {
                        // A record that neither mode can read throws, and the handler below logs
                        // it for this book only.
                        byte[] keyBufV1 = NativeWrapper.getInstance().decrypt(base64ToBytes(keyText), base64ToBytes(ivText), 0);
                        if (keyBufV1 == null) {
                            throw new Exception(decodeString('\0', 31, 462).intern() + book.getBookID());
                        }
                        // The existing IV is reused, so only the key entry needs rewriting and the
                        // stored IV entry stays valid.
                        byte[] reencrypted = NativeWrapper.getInstance().encrypt(keyBufV1, base64ToBytes(ivText));
                        synchronized (lock) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString(bid, reencrypted == null ? null : Base64.encodeToString(reencrypted, Base64.DEFAULT));
                            edit.commit();
                            decodeString('\u88eb', 22, 440).intern();
                        }
                    }
                }
            } catch (Throwable e) {
                // Ignored
                decodeString('\uc746', 33, 293).intern();
                e.getMessage();
                try {
                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(e);
                    e.getMessage();
                } catch (Throwable ei) {
                    // Ignored
                    ei.getMessage();
                }
            }
        }
        // Set after the loop whatever happened to individual books, so records that failed are not
        // retried on the strength of this flag.
        Preferences.getInstance(context).setBookKeysOptimized();
        decodeString('\ufd74', 24, 493).intern();
    }

    /**
     * Removes only the key entry, and the suffixed IV entry stays. Instances that have already
     * cached the key keep returning it.
     */
    public static void removeKey(Context context, BookshelfEntity book) {
        try {
            synchronized(lock) {
                SharedPreferences.Editor edit = context.getSharedPreferences(decodeString('\u0ce3', 6, 0).intern(), Context.MODE_PRIVATE).edit();
                edit.remove(String.valueOf(book.getBookID()));
                edit.commit();
            }
        } catch (Throwable e) {
            // Ignored
            decodeString('\0', 28, 517).intern();
            e.getMessage();
            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(e);
                e.getMessage();
            } catch (Throwable ei) {
                // Ignored
                ei.getMessage();
            }
        }
    }

    /**
     * Decrypts the stored record, overwrites bytes 16..39 with the book's current expiry or the
     * default text, and re-encrypts with the same IV. The whole read-modify-write runs under the
     * lock.
     */
    public static void refreshKeyExpiry(Context context, BookshelfEntity book) {
        String pid;
        try {
            pid = String.valueOf(book.getBookID());
            synchronized (lock) {
                SharedPreferences prefs = context.getSharedPreferences(decodeString('\u0ce3', 6, 0).intern(), Context.MODE_PRIVATE);
                String keyText = prefs.getString(pid, null);
                decodeString('\0', 63, 545).intern();
                String ivText = prefs.getString(pid + decodeString('\0', 3, 6).intern(), null);
                decodeString('\u31da', 41, 608).intern();
                if (ivText == null || keyText == null) {
                    String message = decodeString('\0', 58, 759).intern() + book.toString();
                    try {
                        Crashlytics.setInt("wait_dialog_code", 0);
                        Crashlytics.logException(new Exception(message));
                    } catch (Throwable e) {
                        // Ignored
                        e.getMessage();
                    }
                } else {
                    // A 16-byte record decrypts fine but then makes the 24-byte copy throw, and
                    // the outer catch logs that.
                    byte[] keyBuf = NativeWrapper.getInstance().decrypt(base64ToBytes(keyText), base64ToBytes(ivText), 1);
                    if (keyBuf != null) {
                        String expires_at = book.getExpiresAt();
                        // As in createKey, the encoded text must give at least 24 bytes, and only
                        // the first 24 are kept.
                        System.arraycopy((expires_at != null ? ValnotraUtils.getStringClone(book.getExpiresAt()) : (new String(decodeString('\0', 24, 81).intern()))).getBytes(decodeString('\0', 5, 105).intern()), 0, keyBuf, 16, 24);
                        // Reusing the stored IV keeps the IV entry consistent with the rewritten
                        // key entry.
                        byte[] reencrypted = NativeWrapper.getInstance().encrypt(keyBuf, base64ToBytes(ivText));
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString(pid, reencrypted != null ? Base64.encodeToString(reencrypted, Base64.DEFAULT) : null);
                        edit.commit();
                        decodeString('\0', 59, 649).intern();
                    } else {
                        String message = decodeString('\0', 51, 708).intern() + book.toString();
                        try {
                            Crashlytics.setInt("wait_dialog_code", 0);
                            Crashlytics.logException(new Exception(message));
                        } catch (Throwable e) {
                            // Ignored
                            e.getMessage();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Ignored
            decodeString('\0', 35, 817).intern();
            e.getMessage();
            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(e);
                e.getMessage();
            } catch (Throwable ei) {
                // Ignored
                ei.getMessage();
            }
        }
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeString(char keySeed, int length, int offset) {
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (charTable[offset + i] ^ (keySeed ^ (xorKey * i)));
        }
        return new String(decoded);
    }

    /**
     * Both fields are set in the static initializer, before any constructor or static helper calls
     * decodeString.
     */
    private static long xorKey;
    private static char[] charTable;

    static {
        loadCharTable();
    }

    /**
     * ByteBuffer reads chars big-endian, two bytes each, so raw must hold 852 * 2 bytes to fill
     * the table. The table and xorKey are assigned only after the copy succeeds.
     */
    static void loadCharTable() {
        char[] table = new char[852];
        // The table's content is not in the source: zeros of its length let the class load.
        byte[] raw = new byte[852 * 2];
        ByteBuffer buf = ByteBuffer.wrap(raw);
        buf.asCharBuffer().get(table, 0, 852);
        BookKeyStore.charTable = table;
        BookKeyStore.xorKey = -6341708179836973392L;
    }
}
