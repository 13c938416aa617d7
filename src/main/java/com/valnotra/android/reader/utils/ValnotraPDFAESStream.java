/*
 * Serves a decrypted view of a book to the PDF library as a seekable stream. open has
 * ValnoTraCrypto.decryptToFile produce a file of encrypted chunks, then loads and decrypts chunk
 * 0. read copies from the one decrypted block held in memory and decrypts the next chunk whenever
 * the position leaves it. open, close, seek, tell and the chunk loading inside read synchronize on
 * lock, and get_size reports the plain length taken from the source file.
 */
package com.valnotra.android.reader.utils;

import android.content.Context;

import com.valnotra.android.reader.Constants;
import com.crashlytics.android.Crashlytics;
import com.facebook.crypto.cipher.NativeGCMCipherException;
import com.radaee.pdf.Document;

import java.io.File;
import java.io.RandomAccessFile;

public class ValnotraPDFAESStream implements Document.PDFStream
{
    private int encryptedSize;
    private byte[] decryptedBuffer;
    private byte[] encryptedBuffer;
    private Context context;
    private int plainSize;
    public Object lock;
    public boolean isOpen;
    private ValnoTraCrypto.Decryptor decryptor;
    public RandomAccessFile file;
    /**
     * Index of the block now in decryptedBuffer, or -1 after a failed load, which makes the range
     * check in read fail for every position and forces a reload.
     */
    private int loadedBlock;
    public String decryptedPath;
    public int position;
    
    public ValnotraPDFAESStream(final Context context) {
        this.lock = new Object();
        this.isOpen = false;
        this.file = null;
        // Sized for a full chunk; loadChunk swaps in a different-sized array only for a short
        // final chunk.
        this.encryptedBuffer = new byte[16414];
        this.context = context;
    }
    
    /**
     * Returns 0 when ready, -1 if already open, -2 when decryptToFile gives no path, -3 when that
     * path does not exist, and -4 on any exception, including a failure to decrypt block 0.
     */
    public final int open(final String s, final int n, final ValnoTraCrypto.OnBookSplitProgressChangeListener onBookSplitProgressChangeListener) {
        synchronized (this.lock) {
            if (this.isOpen) {
                return -1;
            }
            try {
                this.decryptedPath = ValnoTraCrypto.decryptToFile(s, n, onBookSplitProgressChangeListener);
                if (this.decryptedPath == null) {
                    return -2;
                }
                if (!new File(this.decryptedPath).exists()) {
                    return -3;
                }
                this.file = new RandomAccessFile(this.decryptedPath, "r");
                this.decryptor = new ValnoTraCrypto.Decryptor(this.context, n);
                // The plain size comes from the source file at s, less 30 bytes, while the chunk
                // range comes from the file that decryptToFile produced.
                this.plainSize = (int)new File(s).length() - 30;
                this.encryptedSize = (int)this.file.length();
                this.position = 0;
                this.isOpen = true;
                this.loadChunk(this.loadedBlock = 0);
                // loadChunk signals failure only by leaving decryptedBuffer null, so this throw
                // sends it to the catch that closes the file and clears isOpen.
                if (this.decryptedBuffer == null) {
                    throw new IllegalStateException("block 0 not loaded");
                }
                return 0;
            }
            catch (Exception ex) {
                ex.getMessage();
                try {
                    this.file.close();
                }
                catch (Exception ex2) {}
                this.isOpen = false;
                return -4;
            }
        }
    }
    
    // Each encrypted chunk is 16414 bytes and decrypts to a 16384-byte block.
    private void loadChunk(final int n) {
        final int offset = n * 16414;
        // An offset past the end leaves the buffer and loadedBlock unchanged.
        if (offset < this.encryptedSize) {
            try {
                this.file.seek(offset);
                int encryptedSize = 16414;
                // The final chunk may be shorter: with encryptedSize 40000, chunk 2 starts at
                // 32828 and is 7172 bytes.
                if (offset + 16414 > this.encryptedSize) {
                    encryptedSize = this.encryptedSize - offset;
                }
                if (encryptedSize != this.encryptedBuffer.length) {
                    this.encryptedBuffer = new byte[encryptedSize];
                }
                int read;
                // A single read may return fewer bytes than asked for, so this loops until the
                // chunk is filled or the file ends.
                for (int i = 0; i < encryptedSize; i += read) {
                    read = this.file.read(this.encryptedBuffer, i, encryptedSize - i);
                    if (-1 == read) {
                        break;
                    }
                }
                this.decryptedBuffer = this.decryptor.decrypt(this.encryptedBuffer);
                this.loadedBlock = n;
            }
            catch (Exception ex) {
                ex.getMessage();
                this.decryptedBuffer = null;
                this.loadedBlock = -1;
                if (ex.getClass().equals(NativeGCMCipherException.class)) {
                    final StringBuilder sb = new StringBuilder("com.facebook.crypto.cipher.NativeGCMCipherException exception (PDF), app version (installed first/current):");
                    sb.append(Constants.storagePath);
                    sb.append("/");
                    sb.append(Constants.cachePath);
                    final String string = sb.toString();
                    try {
                        Crashlytics.setInt("wait_dialog_code", 0);
                        Crashlytics.logException(new Exception(string));
                    }
                    catch (Throwable t) {
                        t.getMessage();
                    }
                }
            }
        }
    }
    
    /**
     * Closes the chunk file; reads return 0 afterwards. Does nothing when not open.
     */
    public void close() {
        synchronized (this.lock) {
            if (!this.isOpen) {
                return;
            }
            this.isOpen = false;
            try {
                this.file.close();
            }
            catch (Exception ex) {
                ex.getMessage();
            }
            this.file = null;
        }
    }
    
    @Override
    public int get_size() {
        return this.plainSize;
    }
    
    @Override
    public int read(final byte[] array) {
        int n = 0;
        if (array != null) {
            if (this.isOpen) {
                synchronized (this.lock) {
                    // Reloads when the position lies outside the loaded block: position 20000
                    // needs block 20000 / 16384 = 1, which covers 16384 to 32767.
                    if (this.position < this.loadedBlock << 14 || this.position >= this.loadedBlock + 1 << 14) {
                        this.loadChunk(this.position / 16384);
                    }
                    if (this.decryptedBuffer == null) {
                        return 0;
                    }
                    int n2 = array.length;
                    // Clips the request at the plain size, so a read at the end returns 0.
                    if (this.position + n2 > this.plainSize) {
                        n2 = this.plainSize - this.position;
                    }
                    if (n2 > 0) {
                        while (n < n2) {
                            int n3 = n2 - n;
                            if (16384 <= n3) {
                                n3 = 16384;
                            }
                            // Each copy stops at the end of the loaded block; the offset into it
                            // is position % 16384, so position 20000 copies from offset 3616.
                            if (n3 > this.decryptedBuffer.length - this.position % 16384) {
                                n3 = this.decryptedBuffer.length - this.position % 16384;
                            }
                            if (n3 > 0) {
                                System.arraycopy(this.decryptedBuffer, this.position % 16384, array, n, n3);
                                this.position += n3;
                                n += n3;
                            }
                            // Crossing into the next block loads it; if that load fails, the count
                            // of bytes copied so far is returned.
                            if (this.position >= this.loadedBlock + 1 << 14 && this.position < this.plainSize) {
                                this.loadChunk(this.position / 16384);
                                if (this.decryptedBuffer == null) {
                                    return n;
                                }
                            }
                        }
                        n = n2;
                    }
                }
                return n;
            }
        }
        return 0;
    }
    
    @Override
    public int write(final byte[] array) {
        return array.length;
    }
    
    @Override
    public void seek(final int n) {
        // A position below 0, or at or past the plain size, is ignored and the current position
        // stays.
        if (this.isOpen && n >= 0) {
            if (n < this.plainSize) {
                synchronized (this.lock) {
                    this.position = n;
                }
                return;
            }
        }
    }
    
    @Override
    public int tell() {
        synchronized (this.lock) {
            return this.position;
        }
    }
    
    @Override
    public boolean writeable() {
        return true;
    }
}
