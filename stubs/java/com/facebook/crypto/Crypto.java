/*
 * Small working replacement for Conceal's Crypto (the served Conceal is native-only): AES-GCM
 * through javax.crypto, with the entity's bytes as associated data. A ciphertext is a version
 * byte, a cipher id byte, the 12-byte IV, the encrypted bytes and the 16-byte tag (30 bytes more
 * than the plain text).
 */
package com.facebook.crypto;

import com.facebook.crypto.cipher.NativeGCMCipherException;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private static final byte VERSION = 1;
    private static final byte CIPHER_ID = 1;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int HEADER_LENGTH = 2 + IV_LENGTH;

    private final KeyChain keyChain;

    /**
     * The native library argument is ignored in this stub, unlike Conceal, whose Crypto loads its
     * native code through it and fails with CryptoInitializationException when that code cannot be
     * loaded.
     */
    public Crypto(KeyChain keyChain, SystemNativeCryptoLibrary nativeCryptoLibrary) {
        this.keyChain = keyChain;
    }

    public byte[] encrypt(byte[] plainText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        byte[] iv = keyChain.getNewIV();
        if (iv == null || iv.length != IV_LENGTH) {
            throw new KeyChainException("IV must be " + IV_LENGTH + " bytes");
        }
        Cipher cipher = newCipher(Cipher.ENCRYPT_MODE, iv, entity);
        byte[] sealed;
        try {
            sealed = cipher.doFinal(plainText);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        byte[] out = new byte[HEADER_LENGTH + sealed.length];
        out[0] = VERSION;
        out[1] = CIPHER_ID;
        System.arraycopy(iv, 0, out, 2, IV_LENGTH);
        System.arraycopy(sealed, 0, out, HEADER_LENGTH, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] cipherText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        if (cipherText.length < HEADER_LENGTH + TAG_BITS / 8) {
            throw new IOException("Cipher text too short: " + cipherText.length);
        }
        checkHeader(cipherText[0], cipherText[1]);
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(cipherText, 2, iv, 0, IV_LENGTH);
        Cipher cipher = newCipher(Cipher.DECRYPT_MODE, iv, entity);
        try {
            return cipher.doFinal(cipherText, HEADER_LENGTH, cipherText.length - HEADER_LENGTH);
        } catch (AEADBadTagException e) {
            throw new NativeGCMCipherException("GCM tag mismatch", e);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the header now; the tag is checked when the stream reaches its end, where a mismatch
     * is thrown as NativeGCMCipherException.
     */
    public InputStream getCipherInputStream(InputStream in, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        byte[] header = new byte[HEADER_LENGTH];
        int got = 0;
        while (got < HEADER_LENGTH) {
            int n = in.read(header, got, HEADER_LENGTH - got);
            if (n < 0) {
                throw new IOException("Cipher stream too short for its header");
            }
            got += n;
        }
        checkHeader(header[0], header[1]);
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(header, 2, iv, 0, IV_LENGTH);
        return new DecryptingStream(in, newCipher(Cipher.DECRYPT_MODE, iv, entity));
    }

    private static void checkHeader(byte version, byte cipherId) throws IOException {
        if (version != VERSION || cipherId != CIPHER_ID) {
            throw new IOException("Unknown cipher header " + version + "/" + cipherId);
        }
    }

    private Cipher newCipher(int mode, byte[] iv, Entity entity)
            throws KeyChainException, CryptoInitializationException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoInitializationException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoInitializationException(e);
        }
        byte[] key = keyChain.getCipherKey();
        try {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        } catch (InvalidKeyException e) {
            throw new KeyChainException("Unusable cipher key", e);
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
        cipher.updateAAD(entity.getBytes());
        return cipher;
    }

    private static final class DecryptingStream extends FilterInputStream {

        private final Cipher cipher;
        private final byte[] inBuffer = new byte[8192];
        private byte[] outBuffer = new byte[0];
        private int outPos;
        private boolean finished;

        DecryptingStream(InputStream in, Cipher cipher) {
            super(in);
            this.cipher = cipher;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            // The cipher may hold back output until the tag is checked, so keep feeding it.
            while (outPos >= outBuffer.length) {
                if (finished) {
                    return -1;
                }
                fill();
            }
            int n = Math.min(len, outBuffer.length - outPos);
            System.arraycopy(outBuffer, outPos, b, off, n);
            outPos += n;
            return n;
        }

        private void fill() throws IOException {
            int n = in.read(inBuffer);
            byte[] produced;
            if (n < 0) {
                finished = true;
                try {
                    produced = cipher.doFinal();
                } catch (AEADBadTagException e) {
                    throw new NativeGCMCipherException("GCM tag mismatch", e);
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            } else {
                // On the JVM's AES/GCM provider, decrypting update calls return no output and the
                // whole plain text comes from doFinal. Conceal's native stream, by contrast, hands
                // out bytes as it decrypts them.
                produced = cipher.update(inBuffer, 0, n);
            }
            outBuffer = produced == null ? new byte[0] : produced;
            outPos = 0;
        }

        @Override
        public long skip(long n) throws IOException {
            byte[] scratch = new byte[1024];
            long skipped = 0;
            while (skipped < n) {
                int r = read(scratch, 0, (int) Math.min(scratch.length, n - skipped));
                if (r < 0) {
                    break;
                }
                skipped += r;
            }
            return skipped;
        }

        @Override
        public int available() {
            return outBuffer.length - outPos;
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public void mark(int readLimit) {
        }

        @Override
        public void reset() throws IOException {
            throw new IOException("mark/reset not supported");
        }
    }
}
