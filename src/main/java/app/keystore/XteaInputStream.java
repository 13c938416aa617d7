/*
 * Decrypts a stream of 8-byte blocks on the fly and returns plain bytes through the usual
 * InputStream reads. Every read path goes through fillBlock. It pulls the next full block from the
 * wrapped stream only when the current one is used up and decrypts it in place with decryptBlock.
 * It then reads one byte ahead to tell whether that block is the last. The constructor fixes the
 * four round keys, the clamped round count and, for mode 3, the first chaining block.
 */
package app.keystore;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class XteaInputStream extends FilterInputStream {
    /**
     * Computed once from a floating-point formula and truncated to 16 bits; each decryption round
     * multiplies it by the number of rounds still left.
     */
    private static final short DELTA = (short) (((int) (Math.pow(2.0d, 15.0d) * (Math.sqrt(5.0d) - 1.0d))) & 65535);
    private byte[] block;
    private byte[] chain;
    private int keyA;
    private int keyB;
    private int keyC;
    private int keyD;
    /**
     * Count of valid bytes in block; it is below 8 only for a padded final block.
     */
    private int limit;
    private int mode;
    /**
     * One byte read ahead from the wrapped stream: Integer.MAX_VALUE means nothing has been read
     * yet, and a negative value means the stream has ended.
     */
    private int nextByte;
    /**
     * Index of the next byte to return from block; 8 means the block is used up, so the first read
     * triggers a fill.
     */
    private int position;
    private int rounds;
    private byte[] savedBlock;

    public XteaInputStream(InputStream inputStream, int[] keyWords, int scaleFactor, byte[] chainWords, int roundCount, int operationMode) throws IOException {
        super(inputStream);
        this.nextByte = Integer.MAX_VALUE;
        this.block = new byte[8];
        this.chain = new byte[8];
        this.savedBlock = new byte[8];
        this.position = 8;
        this.limit = 8;
        // Clamps the round count to 5..16, so 3 becomes 5 and 32 becomes 16.
        this.rounds = Math.min(Math.max(roundCount, 5), 16);
        this.mode = operationMode;
        if (operationMode == 3) {
            System.arraycopy(chainWords, 0, this.chain, 0, 8);
        }
        // Joins the two key words into one 64-bit value, word 0 high and word 1 low, with the mask
        // stopping sign extension.
        long combined = ((keyWords[1] & 4294967295L) | ((keyWords[0] & 4294967295L) << 32));
        if (scaleFactor == 0) {
            this.keyA = (int) combined;
            short s = DELTA;
            this.keyB = (int) (((long) s) * (combined >> 3) >> 32);
            this.keyC = (int) (combined >> 32);
            this.keyD = (int) (s + (combined >> 3));
            return;
        }
        // Example: keyWords {1, 2} and scaleFactor 3 give keyA 2, keyB 6, keyC 2 ^ 3 = 1 and keyD
        // 1.
        this.keyA = (int) combined;
        this.keyB = this.keyA * scaleFactor;
        this.keyC = this.keyA ^ scaleFactor;
        this.keyD = (int) (combined >> 32);
    }

    @Override
    public final int read() throws IOException {
        fillBlock();
        int pos = this.position;
        if (pos >= this.limit) {
            return -1;
        }
        byte[] data = this.block;
        this.position = pos + 1;
        return data[pos] & 255;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            fillBlock();
            int pos = this.position;
            if (pos >= this.limit) {
                return index == offset ? -1 : length - (end - index);
            }
            byte[] data = this.block;
            this.position = pos + 1;
            buffer[index] = data[pos];
        }
        return length;
    }

    @Override
    public final long skip(long n) throws IOException {
        long read = 0;
        while (read < n && read() != -1) {
            read++;
        }
        return read;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }

    @Override
    public final int available() throws IOException {
        // May block, because it reads and decrypts a new block when the current one is used up;
        // the result is 0..8.
        fillBlock();
        return this.limit - this.position;
    }

    private void decryptBlock() {
        // In mode 3 the still-encrypted block is kept so it can become the chaining value for the
        // next block.
        if (this.mode == 3) {
            byte[] data = this.block;
            System.arraycopy(data, 0, this.savedBlock, 0, data.length);
        }
        byte[] data = this.block;
        // Reads the block as two big-endian 32-bit halves; the masks drop the sign extension of
        // each byte.
        int left = ((data[0] << 24) & -16777216) + ((data[1] << 16) & 16711680) + ((data[2] << 8) & 65280) + (data[3] & 255);
        int right = ((data[4] << 24) & -16777216) + ((data[5] << 16) & 16711680) + ((data[6] << 8) & 65280) + (data[7] & 255);
        // The multiplier counts down from rounds to 1. Each round updates right from left using
        // keyC and keyD, then left from the new right using keyA and keyB.
        for (int i = 0; i < this.rounds; i++) {
            right -= ((DELTA * (this.rounds - i)) + left) ^ ((left << 4) + this.keyC) ^ ((left >>> 5) + this.keyD);
            left -= ((right << 4) + this.keyA) ^ ((DELTA * (this.rounds - i)) + right) ^ ((right >>> 5) + this.keyB);
        }
        byte[] out = this.block;
        out[0] = (byte) (left >> 24);
        out[1] = (byte) (left >> 16);
        out[2] = (byte) (left >> 8);
        out[3] = (byte) left;
        out[4] = (byte) (right >> 24);
        out[5] = (byte) (right >> 16);
        out[6] = (byte) (right >> 8);
        out[7] = (byte) right;
        if (this.mode == 3) {
            // The decrypted block is XORed with the previous ciphertext block, or with the
            // supplied chaining bytes for the first block.
            for (int i = 0; i < 8; i++) {
                byte[] current = this.block;
                current[i] = (byte) (current[i] ^ this.chain[i]);
            }
            byte[] saved = this.savedBlock;
            System.arraycopy(saved, 0, this.chain, 0, saved.length);
        }
    }

    private int fillBlock() throws IOException {
        // Reads the first lookahead byte only on the first call; later blocks reuse the byte read
        // at the end of the previous fill.
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        if (this.position == 8) {
            this.block[0] = (byte) this.nextByte;
            int entrySize = this.nextByte;
            if (entrySize < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int bytesRead = 1;
            do {
                // Loops because the wrapped stream may return fewer bytes than asked for; a count
                // of 0 or -1 ends the loop.
                int count = this.in.read(this.block, bytesRead, 8 - bytesRead);
                if (count <= 0) {
                    break;
                }
                bytesRead += count;
            } while (bytesRead < 8);
            if (bytesRead < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            decryptBlock();
            // The lookahead byte becomes block[0] of the next block and shows whether the block
            // just decrypted is the last.
            this.nextByte = this.in.read();
            this.position = 0;
            // At end of stream the last byte of the final block holds the padding length
            if (this.nextByte < 0) {
                int padding = this.block[7] & 255;
                if (padding > 8) {
                    throw new IllegalStateException("unexpected block size");
                }
                // Example: a padding byte of 3 leaves 5 readable bytes. Because position then
                // stops below 8, later calls return end of stream without reading again.
                this.limit = 8 - padding;
            } else {
                this.limit = 8;
            }
        }
        return this.limit;
    }
}
